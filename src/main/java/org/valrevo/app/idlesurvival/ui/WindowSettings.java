/*
 * Builds the settings popup from layers in one Stack: a background image, a title, a close button
 * and a content area with music and sound effect toggles, their on/off labels, a hidden rate
 * button and a privacy policy link. Toggle clicks write the new flag to the sound settings from
 * Customization and rewrite the matching label. Closing and opening the link go through callbacks
 * rather than acting on the window itself. Every cell size is a fraction of a background image, so
 * the layout scales with that image.
 */
package org.valrevo.app.idlesurvival.ui;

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
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class WindowSettings extends UiWindows
{
	public WindowSettings()
	{
		// This image is the reference for every percentWidth/percentHeight of the outer layers, so
		// it must exist before those cells are sized.
		Image imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_reward_bg"));
		imageBg.setScaling(Scaling.fit);

		UiLabel textTitle = new UiLabel(TR.get(Customization.TRKey.StrSettings), Const.textTitleColor);
		textTitle.setWrap(false, 0.6f);
		textTitle.setFontAutoSize(true);

		Table tableTitle = new Table();
		// Each layer of the final Stack spans the whole window, so a bottom padding of 0.915 of
		// the background height pushes the title into the top band.
		tableTitle.add(textTitle).grow()
				.padBottom(Utils.CVal.percentHeight(0.915f, imageBg))
				.width(Utils.CVal.percentWidth(0.8f, imageBg)).height(Utils.CVal.percentHeight(0.073f, imageBg));

		UiButton butClose = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
		butClose.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The window does not remove itself; closing is left to the callback, which gets
				// empty Variants.
				m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
			}
		});

		Table tableCloseBut = new Table();
		// A top padding of 0.9 of the background height puts the close button on the bottom edge.
		tableCloseBut.add(butClose).grow()
				.padTop(Utils.CVal.percentHeight(0.9f, imageBg))
				.width(Utils.CVal.percentWidth(0.126f, imageBg)).height(Utils.CVal.percentHeight(0.089f, imageBg));

		Table tableDesc = new Table();

		Table tableDescr2 = new Table();
		// tableDesc is still empty here; its rows are added further down, and the cell keeps the
		// reference, so they still land inside this padded area.
		tableDescr2.add(tableDesc).grow()
				.padBottom(Utils.CVal.percentHeight(0.14f, imageBg))
				.padTop(Utils.CVal.percentHeight(0.128f, imageBg))
				.width(Utils.CVal.percentWidth(0.94f, imageBg)).height(Utils.CVal.percentHeight(0.72932f, imageBg));

		//-- settings bg
		Image imageSettingsBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_settings_bg"));
		imageSettingsBg.setScaling(Scaling.fit);

		//-- button
		UiButton butMusic = new UiButton("ui_button_music_off", "ui_button_music_off_pressed", "static_ui");
		// Unchecked shows the "off" images and checked shows the "on" images, so checked means
		// enabled.
		butMusic.setCheckable("ui_button_music_on", "ui_button_music_on_pressed");

		UiButton butSoundFx = new UiButton("ui_button_sound_off", "ui_button_sound_off_pressed", "static_ui");
		butSoundFx.setCheckable("ui_button_sound_on", "ui_button_sound_on_pressed");

		// The buttons take the stored flags before the labels are built, because the label text is
		// chosen from isChecked.
		butMusic.setChecked(Customization.sound().getSoundMusicEnable());
		butSoundFx.setChecked(Customization.sound().getSoundFxEnable());

		UiLabel labelMusic = new UiLabel(TR.get(Customization.TRKey.StrMusic) + " "
				+ TR.get(butMusic.isChecked() ? Customization.TRKey.StrOn : Customization.TRKey.StrOff), Const.textColor);
		UiLabel labelSoundFx = new UiLabel(TR.get(Customization.TRKey.StrSoundFx) + " "
				+ TR.get(butSoundFx.isChecked() ? Customization.TRKey.StrOn : Customization.TRKey.StrOff), Const.textColor);

		butMusic.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The stored flag follows whatever checked state the button reports when this
				// listener runs.
				Customization.sound().setSoundMusicEnable(butMusic.isChecked());
				String v = TR.get(butMusic.isChecked() ? Customization.TRKey.StrOn : Customization.TRKey.StrOff);
				labelMusic.setText(TR.get(Customization.TRKey.StrMusic) + " " + v);
				// Music is started only when switched on; switching it off here only stores the
				// flag.
				if (butMusic.isChecked()) {
					Customization.sound().playMusic(Customization.getDefaultMusic());
				}

			}
		});

		butSoundFx.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Customization.sound().setSoundFxEnable(butSoundFx.isChecked());
				String v = TR.get(butSoundFx.isChecked() ? Customization.TRKey.StrOn : Customization.TRKey.StrOff);
				labelSoundFx.setText(TR.get(Customization.TRKey.StrSoundFx) + " " + v);
			}
		});

		//-- settings
		Table tableSettings = new Table();
		// Two near-zero-height empty cells form a spacer row that fixes two columns: buttons go in
		// the second row and their labels under them in the third.
		tableSettings.add().grow().height(Utils.CVal.percentHeight(0.001f, imageSettingsBg));
		tableSettings.add().grow().height(Utils.CVal.percentHeight(0.001f, imageSettingsBg));
		tableSettings.row();
		tableSettings.add(butMusic).grow()
				.width(Utils.CVal.percentWidth(0.274f, imageSettingsBg)).height(Utils.CVal.percentHeight(0.524f, imageSettingsBg));
		tableSettings.add(butSoundFx).grow()
				.width(Utils.CVal.percentWidth(0.274f, imageSettingsBg)).height(Utils.CVal.percentHeight(0.524f, imageSettingsBg));
		tableSettings.row();
		tableSettings.add(labelMusic).grow().top()
				.width(Utils.CVal.percentWidth(0.4f, imageSettingsBg)).height(Utils.CVal.percentHeight(0.1f, imageSettingsBg));
		tableSettings.add(labelSoundFx).grow().top()
				.width(Utils.CVal.percentWidth(0.4f, imageSettingsBg)).height(Utils.CVal.percentHeight(0.1f, imageSettingsBg));

		Stack stackSettings = new Stack();
		stackSettings.add(imageSettingsBg);
		stackSettings.add(tableSettings);

		tableDesc.add(stackSettings).grow().width(Utils.CVal.percentWidth(0.829f, imageBg))
				.height(Utils.CVal.percentHeight(0.297f, imageBg));
		tableDesc.row();

		//-- reviews
		UiTextButton butReviews = new UiTextButton(TR.get(Customization.TRKey.StrButtonRate), "ui_button_buy", "ui_button_buy_pressed", "static_ui", Const.textTitleColor, 0.4f);
		tableDesc.add(butReviews).grow().width(Utils.CVal.percentWidth(0.423f, imageBg))
				.height(Utils.CVal.percentHeight(0.0945f, imageBg));
		tableDesc.row();
		// The button stays in its cell while hidden, so the row layout of tableDesc does not
		// shift.
		butReviews.setVisible(false);

		//-- privacy
		UiLabel privacyLabel = new UiLabel(TR.get(Customization.TRKey.PrivacyPolicy), Const.textTitleColor);
		privacyLabel.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Without an app callback on the game menu the click does nothing.
				if (Customization.get().getGameMenu().getAppCallback() != null) {
					Customization.get().getGameMenu().getAppCallback().openUrl("https://app-vendor.example/privacy-policy-2/");
				}
			}
		});

		tableDesc.add(privacyLabel).grow()
				.width(Utils.CVal.percentWidth(0.93f, imageBg)).height(Utils.CVal.percentHeight(0.04f, imageBg));

		//-- assemble
		Stack stack = new Stack();
		stack.add(imageBg);
		stack.add(tableTitle);
		stack.add(tableCloseBut);
		stack.add(tableDescr2);

		add(stack).grow();
		// The preferred size comes from the cell sizes above, all derived from the background
		// image.
		setSize(getPrefWidth(), getPrefHeight());
	}
}
