/*
 * Drives the search screen opened from the search tab. Typed text fetches suggestions, and a
 * tapped suggestion or recent entry starts DocViewActivity with its title in doc_title. Picks are
 * kept as a recent list that can be cleared. Voice input goes through the recogniser dialog, whose
 * text lands in the box and is searched. Each test starts with a new database manager so that
 * recent searches do not carry over from one test to the next.
 */
package com.vallavex.guancha.search;

import static com.vallavex.guancha.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallavex.guancha.AppTest;
import com.vallavex.guancha.doc.DocViewActivity;
import com.vallavex.guancha.sqlite.DBManager;
import com.iflytek.ui.RecognizerDialog;
import com.welnetro.guancha.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void newDBManager() throws Exception {
		AppTest.newDBManager();
	}

	@Test
	public void typingSuggestsAndAPickOpensItsArticleAndIsKept() throws Exception {
		final SearchActivity s = openSearch();
		EditText et = (EditText) s.findViewById(R.id.et_edit_search);
		final ListView suggest = (ListView) s.findViewById(R.id.listview_online_search_suggest);
		et.setText("黑");
		// Suggestions arrive asynchronously, so the test polls until the rows read exactly the one
		// expected title.
		waitUntil(() -> rows(suggest).equals(Arrays.asList("黑洞")));

		// a term with no match shows the no-result tip
		et.setText("黑白");
		final View tip = s.findViewById(R.id.layout_info_tip);
		waitUntil(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals("没有找到匹配的词条", ((TextView) tip.findViewById(R.id.txt_info_tip)).getText().toString());

		// the same length typed over gives no new suggestions; the keyboard's search key searches
		et.setText("长");
		waitUntil(() -> tip.getVisibility() == View.GONE);
		et.setText("江");
		// Replacing 长 with 江 keeps the text one character long, so no suggestions follow; 长江 shows
		// only after the search key is pressed.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> rows(suggest).equals(Arrays.asList("长江")));

		suggest.performItemClick(suggest.getChildAt(0), 0, 0);
		Intent i = AppTest.nextStarted();
		assertEquals(DocViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("长江", i.getStringExtra("doc_title"));

		// the box emptied while a search runs: the hidden button is back, for voice input
		et.setText("黑洞");
		et.setText("");
		final View pb = s.findViewById(R.id.pb_searching);
		// The progress bar going away marks the end of the search started for 黑洞; only then is the
		// aid button checked.
		waitUntil(() -> pb.getVisibility() != View.VISIBLE);
		assertTrue(s.findViewById(R.id.imagebutton_search_aid).isShown());
	}

	@Test
	public void recentSearchesShowOpenAndClear() throws Exception {
		SearchIndexActivity tab = SearchIndexActivityTest.openSearchTab(SearchIndexActivityTest.openMain());
		SearchActivity s = open(tab);
		pick(s, "长", "长城");
		pick(s, "黑洞", "黑洞");
		pick(s, "长", "长城"); // kept once

		s = open(tab);
		ListView recent = (ListView) s.findViewById(R.id.listview_recent_search);
		// Rows run newest first by first pick. 长城 was picked first and again last, yet it stays
		// below 黑洞, so a repeated pick neither adds a row nor moves one up.
		assertEquals(Arrays.asList("黑洞", "长城"), rows(recent));
		recent.performItemClick(recent.getChildAt(1), 1, 1);
		assertEquals("长城", AppTest.nextStarted().getStringExtra("doc_title"));

		Button clear = AppTest.find(recent, Button.class);
		assertEquals("清空历史", clear.getText().toString());
		clear.performClick();
		// After clearing, the button shows the empty-history label and a newly opened screen also
		// lists nothing, so clearing reaches the stored history, not just this adapter.
		assertEquals("无历史记录", clear.getText().toString());
		assertEquals(Arrays.asList(), rows(recent));
		assertEquals(Arrays.asList(), rows((ListView) open(tab).findViewById(R.id.listview_recent_search)));
	}

	@Test
	public void voiceSearchFromTheTabAndInTheBox() throws Exception {
		SearchIndexActivity tab = SearchIndexActivityTest.openSearchTab(SearchIndexActivityTest.openMain());
		tab.findViewById(R.id.imagebutton_search_speech).performClick();
		// The tab's speech button opens the recogniser before the search screen, and the trailing
		// full stop in 长江。 is expected to be gone from the box.
		speak("长江。");
		final SearchActivity s = AppTest.follow(SearchActivity.class);
		final EditText et = (EditText) s.findViewById(R.id.et_edit_search);
		final ListView suggest = (ListView) s.findViewById(R.id.listview_online_search_suggest);
		assertEquals("长江", et.getText().toString());
		waitUntil(() -> rows(suggest).equals(Arrays.asList("长江")));

		View aid = s.findViewById(R.id.imagebutton_search_aid);
		// With text in the box the aid button clears it and shows recent searches; with the box
		// empty, the same button opens the recogniser again.
		aid.performClick();
		assertEquals("", et.getText().toString());
		assertTrue(s.findViewById(R.id.listview_recent_search).isShown());
		aid.performClick();
		speak("黑洞");
		assertEquals("黑洞", et.getText().toString());
		waitUntil(() -> rows(suggest).equals(Arrays.asList("黑洞")));

		s.findViewById(R.id.imagebutton_go_back).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void blankSearchAndNoNetwork() throws Exception {
		SearchActivity s = openSearch();
		EditText et = (EditText) s.findViewById(R.id.et_edit_search);
		// Text made only of spaces counts as empty: the search key gives a toast instead of a
		// request.
		et.setText("  ");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入要查询的关键字", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, typing shows the tip and a no-network toast instead of
		// suggestions.
		shadowOf(cm).setActiveNetworkInfo(null);
		et.setText("长城");
		final View tip = s.findViewById(R.id.layout_info_tip);
		waitUntil(() -> tip.isShown());
		assertEquals("网络连接不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// the button hidden while searching is back, now to clear the box
		assertTrue(s.findViewById(R.id.imagebutton_search_aid).isShown());
		s.findViewById(R.id.imagebutton_search_aid).performClick();
		assertEquals("", et.getText().toString());
		assertTrue(s.findViewById(R.id.listview_recent_search).isShown());
	}

	/** Says the words into the recogniser that is showing. */
	private static void speak(String words) {
		// Takes the latest dialog, so the recogniser must be the last dialog shown; it fills the
		// dialog's EditText and presses its only Button, which hands the text back and dismisses.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof RecognizerDialog && d.isShowing());
		AppTest.find(d.getWindow().getDecorView(), EditText.class).setText(words);
		AppTest.find(d.getWindow().getDecorView(), Button.class).performClick();
		assertFalse(d.isShowing());
	}

	/** Types the term and taps the suggestion. */
	private static void pick(SearchActivity s, String term, String title) throws Exception {
		((EditText) s.findViewById(R.id.et_edit_search)).setText(term);
		final ListView suggest = (ListView) s.findViewById(R.id.listview_online_search_suggest);
		// Suggestions for one character may hold several titles, so the helper waits for the
		// wanted one and clicks its row by position.
		waitUntil(() -> rows(suggest).contains(title));
		int at = rows(suggest).indexOf(title);
		suggest.performItemClick(suggest.getChildAt(at), at, at);
		assertEquals(title, AppTest.nextStarted().getStringExtra("doc_title"));
	}

	static SearchActivity openSearch() {
		return open(SearchIndexActivityTest.openSearchTab(SearchIndexActivityTest.openMain()));
	}

	/** The search screen as the search tab's box opens it. */
	static SearchActivity open(SearchIndexActivity tab) {
		tab.findViewById(R.id.edittxt_search_keyword).performClick();
		return AppTest.follow(SearchActivity.class);
	}

	/** The texts of the list's shown rows. */
	static List<String> rows(ListView lv) {
		// Idles 100 ms first so that UI work posted by a search can run before the rows are read.
		AppTest.idle(100);
		List<String> l = new ArrayList<String>();
		// A hidden list yields no rows even if it has children, and children without the text
		// view, such as a footer, are skipped.
		for (int i = 0; lv.isShown() && i < lv.getChildCount(); i++) {
			TextView tv = (TextView) lv.getChildAt(i).findViewById(R.id.tv_search_result_list_item_text);
			if (tv != null) {
				l.add(tv.getText().toString());
			}
		}
		return l;
	}
}
