/*
 * Checks the period picker. Each preset finishes with result code 4000 and its index in
 * "key_data_select". The custom range rejects an empty start, an empty end, or a start after the
 * end with a toast, and otherwise finishes with index 4 plus both dates.
 */
package com.selvovel.www.proj.v1.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectDataActivityTest {

	private SelectDataActivity open() {
		return Robolectric.buildActivity(SelectDataActivity.class).setup().get();
	}

	/**
	 * Fills both date fields as text and taps the confirm entry, so validation sees exactly these
	 * strings.
	 */
	private void custom(SelectDataActivity select, String start, String end) {
		((TextView) select.findViewById(R.id.self_define_start)).setText(start);
		((TextView) select.findViewById(R.id.self_define_end)).setText(end);
		select.findViewById(R.id.self_define).performClick();
	}

	@Test
	public void presetsAnswerTheirCode() {
		// The index in the result follows this order: today 0, month 1, jidu 2, year 3.
		int[] ids = { R.id.today, R.id.month, R.id.jidu, R.id.year };
		for (int i = 0; i < ids.length; i++) {
			SelectDataActivity select = open();
			select.findViewById(ids[i]).performClick();
			assertTrue(select.isFinishing());
			// Every preset answers with the same result code 4000; only the extra tells them
			// apart.
			assertEquals(4000, shadowOf(select).getResultCode());
			assertEquals(i, shadowOf(select).getResultIntent().getIntExtra("key_data_select", -1));
		}
	}

	@Test
	public void ownDatesAreCheckedBeforeTheyAreAnswered() {
		SelectDataActivity select = open();
		custom(select, "", "");
		assertEquals("开始时间不能为空", TestSupport.toastText());
		custom(select, "2016-05-01", "");
		assertEquals("结束时间不能为空", TestSupport.toastText());
		// A start of 2016-05-31 is after an end of 2016-05-01, so the pick is rejected. After
		// three rejections the screen is still open.
		custom(select, "2016-05-31", "2016-05-01");
		assertEquals("开始时间不能大于结束时间", TestSupport.toastText());
		assertFalse(select.isFinishing());

		// Equal dates pass, so only a start strictly later than the end is refused.
		custom(select, "2016-05-01", "2016-05-01");
		assertTrue(select.isFinishing());
		assertEquals(4, shadowOf(select).getResultIntent().getIntExtra("key_data_select", -1));
		assertEquals("2016-05-01", shadowOf(select).getResultIntent().getStringExtra("startTime"));
		assertEquals("2016-05-01", shadowOf(select).getResultIntent().getStringExtra("endTime"));
	}
}
