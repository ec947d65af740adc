package com.solsatra.android2d.igp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.LATAM.GloftPSHU.LocaleHelper;
import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android.LATAM.GloftPSHU.SMS;
import com.solsatra.android.LATAM.GloftPSHU.Utils;

/**
 * The IGP screen: a dialog listing the promoted games (the igp_games list: page;game
 * code;title;url;SMS server;IGP type) with their price texts, and the condition (legal) text.
 * Choosing a game buys it through the wrapper (SMS.buyIGP); the condition text opens the wrapper
 * on the legal text (ConditionClickListener); cancelling the dialog closes the screen.
 */
public class IGPScreenshot extends Activity implements View.OnClickListener {
	static boolean isHandlingClick = false;
	static boolean isConditionBlocked = false;

	private String[][] games;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] lines = Utils.strArrFromRMS("igp_games", "UTF-8", "\n");
		games = new String[lines == null ? 0 : lines.length][];
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		String language = LocaleHelper.getLocale().getLanguage();
		for (int i = 0; i < games.length; i++) {
			games[i] = lines[i].split(";", -1);
			Button game = new Button(this);
			game.setText(games[i][2] + "\n" + SMS.getPriceTextIGP2(games[i][0], games[i][1], language));
			game.setTag(Integer.valueOf(i));
			game.setOnClickListener(this);
			layout.addView(game);
		}
		TextView condition = new TextView(this);
		condition.setId(R.id.wigp_tv_condition);
		String legal = games.length == 0 ? "" : SMS.getLegalTouchIGP2(games[0][0], games[0][1]);
		condition.setText(android.text.Html.fromHtml(legal == null ? "" : legal));
		isConditionBlocked = legal == null || legal.length() == 0;
		condition.setOnClickListener(new ConditionClickListener(this));
		layout.addView(condition);
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setOnCancelListener(new ScreenshotCancelListener(this));
		dialog.show();
	}

	public void onClick(View view) {
		String[] game = games[((Integer) view.getTag()).intValue()];
		SMS.buyIGP(game[0], game[1], game[3], game[4], SMS.legalTouchText, game[5], false);
	}

	void onDialogCancelled() {
		finish();
	}
}
