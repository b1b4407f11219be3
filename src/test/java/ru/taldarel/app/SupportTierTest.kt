/*
 * Tests the donation-request flow against a PaymentServerStub that listens on the port named in
 * payment_server_url. A test launches the app several times in a row and changes a request's
 * status on the server between launches. Each new launch must ask the server and update the tier,
 * the stored choices and the messages. Preferences written in one launch are still there for the
 * next launch in the same test.
 */
package ru.taldarel.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.taldarel.app.stubs.PaymentServerStub

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SupportTierTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private var server: PaymentServerStub? =
        PaymentServerStub(java.net.URI(appContext.getString(R.string.payment_server_url)).port)

    @After
    fun stopServer() {
        server?.close()
    }

    private fun openSupport() {
        rule.click("Настройки")
        rule.click("Поддержать храм")
    }

    private fun sendRequest(): String? {
        openSupport()
        rule.click("Я пожертвовал — отправить заявку")
        // Waits until the request has reached the server or the pending key has gone. The stored
        // pending id is then returned, or null when there is none.
        rule.waitUntil(5_000L) { !prefs().contains(PREF_PENDING_REQUEST) || server!!.ids().isNotEmpty() }
        return prefs().getString(PREF_PENDING_REQUEST, null)
    }

    /**
     * fetchSemanticsNodes does not wait, so this reports only the current screen; that lets it
     * serve both inside waitUntil and for checking that the message is absent.
     */
    private fun thanksShown() = rule.onAllNodes(hasText("Спасибо за пожертвование", substring = true)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun approvedRequestOpensTheTierWithItsTermAndThanksOnce() {
        val id = launchApp().use {
            val id = sendRequest()!!
            assertEquals("pending", server!!.status(id))
            rule.shows("Заявка отправлена и ждёт подтверждения")
            id
        }
        // The count of answered GETs is taken before the second launch. The wait below then proves
        // that this launch asked about the request, which is still pending.
        val asked = server!!.answered.get()
        launchApp().use {
            rule.waitUntil(5_000L) { server!!.answered.get() > asked }
            rule.shows("Пауза выключена")
            assertFalse(prefs().getBoolean("is_pro_user", false))
        }
        server!!.setStatus(id, "approved")
        // The time is taken before the launch, so the new expiry must fall between PRO_YEAR_MILLIS
        // and that plus 60 s of slack after it.
        val before = System.currentTimeMillis()
        launchApp().use {
            rule.waitUntil(5_000L) { thanksShown() }
            assertTrue(prefs().getBoolean("is_pro_user", false))
            val expiresAt = prefs().getLong("pro_expires_at", 0L)
            assertTrue(expiresAt - before in PRO_YEAR_MILLIS..PRO_YEAR_MILLIS + 60_000L)
        }
        // A fourth launch with the same approved request must not thank the user again, so the
        // thanks appears only once.
        launchApp().use {
            rule.shows("Пауза выключена")
            assertFalse(thanksShown())
        }
    }

    @Test
    fun rejectedOrLostRequestOffersToSendAgain() {
        val id = launchApp().use { sendRequest()!! }
        server!!.setStatus(id, "rejected")
        launchApp().use {
            openSupport()
            rule.shows("Заявка отклонена")
            rule.shows("Отправить заявку заново")
        }
        // With the server stopped, sending again cannot reach it. The app must mark the request as
        // lost, show that, and drop the pending key.
        server!!.close()
        server = null
        launchApp().use {
            openSupport()
            rule.click("Отправить заявку заново")
            rule.waitUntil(5_000L) { prefs().contains(PREF_LOST_REQUEST) }
            rule.shows("Заявку не удалось отправить")
            assertFalse(prefs().contains(PREF_PENDING_REQUEST))
        }
    }

    @Test
    fun expiredTierFallsBackToFreeChoicesAndApprovalRestoresThem() {
        // An expiry one second in the past, together with paid-only choices, lets the first launch
        // show the downgrade.
        val paid = prefs().edit()
            .putBoolean("is_pro_user", true)
            .putLong("pro_expires_at", System.currentTimeMillis() - 1_000L)
            .putStringSet("selected_app_ids", setOf("youtube", "telegram", "vk"))
            .putInt("selected_duration_seconds", 120)
            .putString("selected_focus_mode_id", "every_open")
            .putString("selected_prayer_title", "Царю Небесный")
        paid.commit()
        // On launch the app must demote the user. In this case youtube is dropped from the apps,
        // 120 s becomes 60, every_open becomes daily_pause, and the prayer becomes "Иисусова
        // молитва".
        val id = launchApp().use {
            rule.shows("Пауза выключена")
            assertFalse(prefs().getBoolean("is_pro_user", false))
            assertEquals(setOf("telegram", "vk"), prefs().getStringSet("selected_app_ids", null))
            assertEquals(60, prefs().getInt("selected_duration_seconds", 0))
            assertEquals("daily_pause", prefs().getString("selected_focus_mode_id", null))
            assertEquals("Иисусова молитва", prefs().getString("selected_prayer_title", null))
            sendRequest()!!
        }
        // After approval the earlier paid values come back, even though the downgrade overwrote
        // these keys, so the app must keep them somewhere else while the user is on the free tier.
        server!!.setStatus(id, "approved")
        launchApp().use {
            rule.waitUntil(5_000L) { prefs().getBoolean("is_pro_user", false) }
            assertEquals(setOf("youtube", "telegram", "vk"), prefs().getStringSet("selected_app_ids", null))
            assertEquals(120, prefs().getInt("selected_duration_seconds", 0))
            assertEquals("every_open", prefs().getString("selected_focus_mode_id", null))
            assertEquals("Царю Небесный", prefs().getString("selected_prayer_title", null))
        }
    }
}
