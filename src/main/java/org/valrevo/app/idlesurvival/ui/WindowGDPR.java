/*
 * Builds a consent popup with a title, two wrapped text blocks around two tappable labels, and an
 * agree button. The labels open external pages through the app callback when one is set. The agree
 * button reports agreement through m_callback and then asks for the window to close. There is no
 * close button, so the agree button is the only control here that sends the close event. Layout
 * follows the other panel windows: tables are layered in one Stack over the background, each
 * placed by fractions of that background's size.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Utils.CVal;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiLabel;

public class WindowGDPR extends UiWindows {

	public WindowGDPR() {
		Image imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_panel3"));
		imageBg.setScaling(Scaling.fit);

		UiLabel title = new UiLabel(TR.get(Customization.TRKey.StrGDPRTitle), Const.textTitleColor);
		title.setWrap(false, 0.6f);
		title.setFontAutoSize(true);
		Table tableTitle = new Table();
		tableTitle.add(title).grow().padBottom(CVal.percentHeight(0.88f, imageBg)).width(CVal.percentWidth(0.8f, imageBg)).height(CVal.percentHeight(0.107f, imageBg));

		UiShopButton buttonGet = new UiShopButton(TR.get(Customization.TRKey.StrIAgree), Const.textTitleColor);
		buttonGet.setType(UiShopButton.Type.Text);
		buttonGet.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Agreement is reported first and the close event second, both as clicks keyed by
				// element id.
				m_callback.action(Customization.IdElement.EWindowGDPR, Element.EventType.Click, new Variant(), new Variant());
				m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
			}
		});
		Vector2 butGetRate = Utils.sizeRate(buttonGet.getImageBg(), imageBg);
		Table tableButGet = new Table();
		// padTop of half the panel height places the button in the lower half, with width and
		// height fractions taken from its background image's proportion to the panel.
		tableButGet.add(buttonGet).grow().padTop(CVal.percentHeight(0.5f, imageBg)).width(CVal.percentWidth(butGetRate.x, imageBg)).height(CVal.percentHeight(butGetRate.y, imageBg));

		Stack stack_entitle = new Stack();
		Image stack_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_roulette_character_bg"));
		stack_imageBg.setScaling(Scaling.fit);
		stack_entitle.add(stack_imageBg);

		Table table = new Table();

		UiLabel descr1 = new UiLabel(TR.get(Customization.TRKey.StrGDPRDescr1), Const.textColor);
		descr1.setWrap(true, 0.18f);
		// The four rows of this table take 0.3, 0.1, 0.1 and 0.3 of the inner background height,
		// 0.8 in total, each at 0.9 of its width.
		table.add(descr1).grow().width(CVal.percentWidth(0.9f, stack_imageBg)).height(CVal.percentHeight(0.3f, stack_imageBg));
		table.row();

		UiLabel termsOfService = new UiLabel(TR.get(Customization.TRKey.StrTermsOfService), Const.textTitleColor);
		termsOfService.setWrap(false, 0.55f);
		termsOfService.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The app callback can be null; in that case tapping the label does nothing.
				if (Customization.get().getGameMenu().getAppCallback() != null) {
					Customization.get().getGameMenu().getAppCallback().openUrl("https://legal.example/terms-conditions/");
				}
			}
		});
		table.add(termsOfService).grow().top().width(CVal.percentWidth(0.9f, stack_imageBg)).height(CVal.percentHeight(0.1f, stack_imageBg));
		table.row();

		UiLabel privacyPolicy = new UiLabel(TR.get(Customization.TRKey.PrivacyPolicy), Const.textTitleColor);
		privacyPolicy.setWrap(false, 0.55f);
		privacyPolicy.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// This uses the same guard as the terms label: with no app callback, no page is
				// opened.
				if (Customization.get().getGameMenu().getAppCallback() != null) {
					Customization.get().getGameMenu().getAppCallback().openUrl("https://legal.example/privacy-policy-2/");
				}
			}
		});
		table.add(privacyPolicy).grow().top().width(CVal.percentWidth(0.9f, stack_imageBg)).height(CVal.percentHeight(0.1f, stack_imageBg));
		table.row();

		UiLabel descr2 = new UiLabel(TR.get(Customization.TRKey.StrGDPRDescr2), Const.textColor);
		descr2.setWrap(true, 0.18f);
		table.add(descr2).grow().width(CVal.percentWidth(0.9f, stack_imageBg)).height(CVal.percentHeight(0.3f, stack_imageBg));

		stack_entitle.add(table);

		Vector2 stack_entitleRate = Utils.sizeRate(stack_imageBg, imageBg);
		Table tableStackEntitle = new Table();
		// padBottom of 0.19 of the panel lifts the inner frame clear of the agree button below it.
		tableStackEntitle.add(stack_entitle).grow().padBottom(CVal.percentHeight(0.19f, imageBg)).width(CVal.percentWidth(stack_entitleRate.x, imageBg)).height(CVal.percentHeight(stack_entitleRate.y, imageBg));

		Stack stack_all = new Stack();
		stack_all.add(imageBg);
		stack_all.add(tableTitle);
		stack_all.add(tableButGet);
		// Add order sets drawing order: the background goes first and the inner frame last, on
		// top.
		stack_all.add(tableStackEntitle);

		this.add(stack_all).grow();

		// Sizes the window to the preferred size of its content.
		setSize(getPrefWidth(), getPrefHeight());
	}
}
