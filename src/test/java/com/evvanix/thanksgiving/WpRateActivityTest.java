/*
 * Checks both buttons of WpRateActivity. The rate button must open this package's market page and
 * finish; the exit button must finish without starting anything.
 */
package com.evvanix.thanksgiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WpRateActivityTest {

	@Test
	public void rateOpensTheMarketAndFinishesAndExitFinishes() throws Exception {
		// Registering the market first makes resolveActivity succeed; without it, the rate button
		// would start nothing.
		MainActivityTest.installMarket();
		WpRateActivity rate = Robolectric.buildActivity(WpRateActivity.class).setup().get();
		assertFalse(rate.getSupportActionBar().isShowing());
		rate.findViewById(R.id.wp_rate_ratebt).performClick();
		assertEquals("market://details?id=" + MainActivityTest.PKG, MainActivityTest.startedUri(rate));
		assertTrue(rate.isFinishing());

		WpRateActivity exit = Robolectric.buildActivity(WpRateActivity.class).setup().get();
		exit.findViewById(R.id.wp_rate_exitbt).performClick();
		assertTrue(exit.isFinishing());
		assertEquals(null, shadowOf(exit).getNextStartedActivity());
	}
}
