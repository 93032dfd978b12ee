/*
 * Builds a popup that offers a reward for taking back a worker. It holds a title, a close button,
 * a reward-style get button, and a framed character picture with a description. Each part sits in
 * its own Table, and all of them are layered in one Stack over the panel background. Each part is
 * placed by paddings and sizes given as fractions of that background's size. Clicks become events
 * on the inherited m_callback, identified by element id, and the window sizes itself to its
 * preferred size once built.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Utils.CVal;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

public class WindowExtraWorker extends UiWindows {

	public WindowExtraWorker() {
		Image imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_panel3"));
		imageBg.setScaling(Scaling.fit);

		UiLabel title = new UiLabel(TR.get(Customization.TRKey.StrRecallingWorkerTitle), Const.textTitleColor);
		title.setWrap(false, 0.6f);
		title.setFontAutoSize(true);
		Table tableTitle = new Table();
		// padBottom 0.88 plus height 0.107 of the panel cover about 0.987 of its height, so the
		// title band is pushed to the top edge of the panel.
		tableTitle.add(title).grow().padBottom(CVal.percentHeight(0.88f, imageBg)).width(CVal.percentWidth(0.8f, imageBg)).height(CVal.percentHeight(0.107f, imageBg));

		final UiButton buttonClose = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
		buttonClose.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// A disabled close button swallows the click instead of sending the close event.
				if (buttonClose.isDisabled()) return;
				m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
			}
		});
		Table tableClose = new Table();
		// This mirrors the title: padTop 0.885 plus height 0.114 cover about 0.999 of the panel
		// height, pushing the button to the bottom edge.
		tableClose.add(buttonClose).grow().padTop(CVal.percentHeight(0.885f, imageBg)).width(CVal.percentWidth(0.126f, imageBg)).height(CVal.percentHeight(0.114f, imageBg));

		UiShopButton butGet = new UiShopButton(TR.get(Customization.TRKey.StrGet), Const.textTitleColor);
		butGet.setType(UiShopButton.Type.Reward);
		butGet.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The reward event goes out before the close event, so the handler sees the
				// request while the window is still open; closing is left to whatever handles
				// EButCloseWindow.
				m_callback.action(Customization.IdElement.EWindowExtraWorker, Element.EventType.Click, new Variant(), new Variant());
				m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
			}
		});
		Vector2 butGetRate = Utils.sizeRate(butGet.getImageBg(), imageBg);
		Table tableButGet = new Table();
		// Width and height fractions come from butGetRate, so the button keeps its background
		// image's proportion to the panel; padTop of half the panel height moves it into the lower
		// half.
		tableButGet.add(butGet).grow().padTop(CVal.percentHeight(0.5f, imageBg)).width(CVal.percentWidth(butGetRate.x, imageBg)).height(CVal.percentHeight(butGetRate.y, imageBg));

		Stack stack = new Stack();

		Image imageStackBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_roulette_character_bg"));
		imageStackBg.setScaling(Scaling.fit);
		stack.add(imageStackBg);

		Image imageCharacter = new Image(Customization.getAtlas("static_ui").findRegion("ui_extra_worker_character"));
		imageCharacter.setScaling(Scaling.fit);
		imageCharacter.setAlign(Align.top);
		Vector2 imageCharacterRate = Utils.sizeRate(imageCharacter, imageStackBg);
		Table tableCharacter = new Table();
		// The character's top padding is a fraction of the outer panel, but its size is a fraction
		// of the inner background, so it stays top-aligned and in proportion inside the inner
		// frame.
		tableCharacter.add(imageCharacter).grow().top().padTop(CVal.percentHeight(0.02f, imageBg)).width(CVal.percentWidth(imageCharacterRate.x, imageStackBg)).height(CVal.percentHeight(imageCharacterRate.y, imageStackBg));
		stack.add(tableCharacter);

		UiLabel description = new UiLabel(TR.get(Customization.TRKey.StrRecallingWorker), Const.textColor);
		description.setWrap(true, 0.15f);
		Table tableDescription = new Table();
		// The description starts 0.49 down the inner background and takes 0.43 of its height,
		// ending near 0.92, below the character picture.
		tableDescription.add(description).grow().padTop(CVal.percentHeight(0.49f, imageStackBg)).width(CVal.percentWidth(0.8f, imageStackBg)).height(CVal.percentHeight(0.43f, imageStackBg));
		stack.add(tableDescription);

		Vector2 stackRate = Utils.sizeRate(imageStackBg, imageBg);
		Table tableStack = new Table();
		// padBottom of 0.13 of the panel lifts the inner frame above the get button area.
		tableStack.add(stack).grow().padBottom(CVal.percentHeight(0.13f, imageBg)).width(CVal.percentWidth(stackRate.x, imageBg)).height(CVal.percentHeight(stackRate.y, imageBg));

		Stack stack_all = new Stack();
		stack_all.add(imageBg);
		stack_all.add(tableTitle);
		stack_all.add(tableClose);
		stack_all.add(tableButGet);
		// Stack draws children in the order they are added, so the background must go first and
		// every other part is layered over it.
		stack_all.add(tableStack);

		this.add(stack_all).grow();

		// Sizes the window to the preferred size computed from stack_all, so the window matches
		// its content.
		setSize(getPrefWidth(), getPrefHeight());
	}
}
