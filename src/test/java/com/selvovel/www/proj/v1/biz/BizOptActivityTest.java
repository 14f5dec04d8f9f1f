/*
 * Checks that each entry of BizOptActivity, the action menu for one biz, finishes the menu and
 * starts its screen with the same Biz passed along. tap builds a fresh menu for every entry
 * because each tap finishes the menu it used. The share entry's intent wraps an ACTION_SEND whose
 * text holds the biz join page link.
 */
package com.selvovel.www.proj.v1.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selvovel.www.R;
import com.selvovel.www.proj.v1.sale.Sale1Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BizOptActivityTest {

	/** Opened as SaleActivity's 操作 opens it; taps one entry */
	private Intent tap(int entry) {
		Biz biz = new Biz();
		// Id 101 and creator 1 are the values the share link encodes, as "?101&1".
		biz.setId(101);
		biz.setTitle("春季促销");
		biz.setCreatUserId(1);
		BizOptActivity menu = Robolectric.buildActivity(BizOptActivity.class, new Intent().putExtra("biz", biz)).setup().get();
		menu.findViewById(entry).performClick();
		// Every entry, share included, closes the menu.
		assertTrue(menu.isFinishing());
		return shadowOf(menu).getNextStartedActivity();
	}

	private void assertOpens(Class<?> screen, Intent next) {
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals("春季促销", ((Biz) next.getSerializableExtra("biz")).getTitle());
	}

	@Test
	public void eachEntryOpensItsScreen() {
		assertOpens(Sale1Activity.class, tap(R.id.biz_opt_xinzengdingdan));
		assertOpens(ScoreApplyActivity.class, tap(R.id.biz_opt_duihuan));
		assertOpens(BizNEWActivity.class, tap(R.id.biz_opt_shangjibianji));
		// The started intent wraps the ACTION_SEND under EXTRA_INTENT, so the send intent is
		// unpacked from it.
		Intent send = (Intent) tap(R.id.biz_opt_shangjifenxiang).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://shop.example/proj/activity/activitejoin.html?101&1"));
	}

	@Test
	public void cancelClosesTheMenu() {
		BizOptActivity menu = Robolectric.buildActivity(BizOptActivity.class, new Intent().putExtra("biz", new Biz())).setup().get();
		menu.findViewById(R.id.biz_opt_cancel_btn).performClick();
		assertTrue(menu.isFinishing());
	}
}
