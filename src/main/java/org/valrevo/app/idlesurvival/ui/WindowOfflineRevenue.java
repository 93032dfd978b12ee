/*
 * Builds a window that reports what was earned while the game was offline. setContent makes up to
 * two panels, a building panel when a type is given and a resource panel when any amount is
 * positive. It picks a background from the offer flag and from whether both panels exist, then
 * calls createContent. initContent stacks whichever panels setContent stored, one per row, each
 * sized by the build background's ratio to the window background. With the offer flag it adds a
 * note and a button whose click reports EOfflineRevenueWindow through m_callback, while
 * unlimRevenue sets a remote boolean.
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

import java.util.Locale;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiLabel;

public class WindowOfflineRevenue extends UiWindows2 {

    /**
     * Building panel, left null by setContent when no object type is passed.
     */
    private Stack m_widget1;
    /**
     * Resource panel, left null by setContent when none of the four amounts is positive.
     */
    private Stack m_widget2;

    /**
     * Copied from setContent and read in initContent to decide whether the note and the button are
     * added.
     */
    private boolean m_flagOffer;

    /**
     * Lays out a row over the build background: a 3% spacer, the type's icon at 30% width and 75%
     * height, another 3% spacer, then a 60% column with the heading over the name and level.
     */
    private static class BuildingWidget extends Stack {
        public BuildingWidget(Const.ObjType type, boolean flagNew, int level) {
            Image ui_build_bg = new Image(Customization.getAtlas("static_ui").findRegion("ui_build_bg"));
            ui_build_bg.setScaling(Scaling.fit);
            Image ui_icon = new Image(Customization.getAtlas("static_ui").findRegion(Const.objToIcon(type)));
            ui_icon.setScaling(Scaling.fit);

            // flagNew only switches between two translated headings; both labels show the same
            // type and level.
            String label1txt = (flagNew) ? TR.get(Customization.TRKey.StrOfflineRevenue2) : TR.get(Customization.TRKey.StrOfflineRevenue1);
            UiLabel label1 = new UiLabel(label1txt, Const.textColor);
            label1.setWrap(true, 0.16f);
            label1.setFontAutoSize(true);
            label1.setAlignment(Align.left);
            // Name and level go in one line of text with a fixed run of spaces between them, and
            // label2 does not wrap.
            String textLabel2 = ""+Const.objToStr(type) + "     " + TR.get(Customization.TRKey.StrLevel) + " " + level;
            UiLabel label2 = new UiLabel(textLabel2, Const.textColor);
            label2.setWrap(false, 0.216f);
            label2.setFontAutoSize(true);
            label2.setAlignment(Align.topLeft);

            Image image = ui_icon;

            Table table0 = new Table();
            Table table1 = new Table();

            table0.add(new Table()).grow().width(Utils.CVal.percentWidth(0.030f, ui_build_bg));
            table0.add(image).grow().width(Utils.CVal.percentWidth(0.30f, ui_build_bg)).height(Utils.CVal.percentHeight(0.75f, ui_build_bg));
            table0.add(new Table()).grow().width(Utils.CVal.percentWidth(0.030f, ui_build_bg));
            table0.add(table1).grow().width(Utils.CVal.percentWidth(0.60f, ui_build_bg));
            table1.add(label1).grow().height(Utils.CVal.percentHeight(0.54f, ui_build_bg));
            table1.row();
            table1.add(label2).grow().height(Utils.CVal.percentHeight(0.4f, ui_build_bg));

            add(ui_build_bg);
            add(table0);
        }
    }

    /**
     * Shows a heading above a row of airdrop icons, one for each positive amount, in the fixed
     * order wood, gold, food, ore; zero or negative amounts get no icon.
     */
    private static class ResourceWidget extends Stack {
        public ResourceWidget(int wood, int gold, int food, int ore) {
            Image ui_build_bg = new Image(Customization.getAtlas("static_ui").findRegion("ui_build_bg"));
            ui_build_bg.setScaling(Scaling.fit);
            Image ui_icon = new Image(Customization.getAtlas("static_ui").findRegion("ui_upgrade_improved_axe"));
            ui_icon.setScaling(Scaling.fit);
            UiLabel label1 = new UiLabel(TR.get(Customization.TRKey.StrOfflineRevenue3), Const.textColor);
            label1.setWrap(true, 0.18f);
            label1.setFontAutoSize(true);
            label1.setAlignment(Align.left);

            Table table0 = new Table();
            Table table1 = new Table();
            Table table2 = new Table();

            table0.add(new Table()).grow().width(Utils.CVal.percentWidth(0.060f, ui_build_bg));
            table0.add(table1).grow().width(Utils.CVal.percentWidth(0.93f, ui_build_bg)).height(Utils.CVal.percentHeight(0.99f, ui_build_bg));
            table1.add(label1).grow().width(Utils.CVal.percentWidth(0.92f, ui_build_bg)).height(Utils.CVal.percentHeight(0.48f, ui_build_bg));
            table1.row();
            table1.add(table2).grow().width(Utils.CVal.percentWidth(0.92f, ui_build_bg)).height(Utils.CVal.percentHeight(0.48f, ui_build_bg));
            // Packs the icons to the top-left corner, so the row stays left-aligned whether one or
            // four icons are shown.
            table2.left().top();

            // a spacer goes before each airdrop that follows another one
            if (wood > 0) {
                UiAirdrop airdrop = new UiAirdrop(Const.ObjType.Wood);
                airdrop.setRes(wood);
                table2.add(airdrop).width(Utils.CVal.percentWidth(0.172f, ui_build_bg)).height(Utils.CVal.percentHeight(0.224f, ui_build_bg));
            }
            if (wood > 0 && gold > 0) {
                table2.add(new Table()).width(Utils.CVal.percentWidth(0.05f, ui_build_bg));
            }
            if (gold > 0) {
                UiAirdrop airdrop = new UiAirdrop(Const.ObjType.Gold);
                airdrop.setRes(gold);
                table2.add(airdrop).width(Utils.CVal.percentWidth(0.172f, ui_build_bg)).height(Utils.CVal.percentHeight(0.224f, ui_build_bg));
            }
            // For wood 0, gold 5, food 3 and ore 0, this spacer is added because gold came before,
            // giving gold, spacer, food.
            if ((wood > 0 || gold > 0) && food > 0) {
                table2.add(new Table()).width(Utils.CVal.percentWidth(0.05f, ui_build_bg));
            }
            if (food > 0) {
                UiAirdrop airdrop = new UiAirdrop(Const.ObjType.Food);
                airdrop.setRes(food);
                table2.add(airdrop).width(Utils.CVal.percentWidth(0.172f, ui_build_bg)).height(Utils.CVal.percentHeight(0.224f, ui_build_bg));
            }
            // Placed only when an earlier icon exists, so the row never starts or ends with a
            // spacer.
            if ((wood > 0 || gold > 0 || food > 0) && ore > 0) {
                table2.add(new Table()).width(Utils.CVal.percentWidth(0.05f, ui_build_bg));
            }
            if (ore > 0) {
                UiAirdrop airdrop = new UiAirdrop(Const.ObjType.Ore);
                airdrop.setRes(ore);
                table2.add(airdrop).width(Utils.CVal.percentWidth(0.172f, ui_build_bg)).height(Utils.CVal.percentHeight(0.224f, ui_build_bg));
            }

            add(ui_build_bg);
            add(table0);
        }
    }

    public WindowOfflineRevenue() {}

    public void setContent(Const.ObjType objType, boolean flagNew, int level, int wood, int gold, int food, int ore, boolean flagOffer) {
        // True only when both panels will be built: a building is given and at least one resource
        // amount is positive.
        boolean flagAirdrop = (objType != null && (wood > 0 || gold > 0 || food > 0 || ore > 0));
        // Cleared first so a repeated call does not keep a panel from an earlier call.
        m_widget1 = m_widget2 = null;
        if (objType != null)
            m_widget1 = new BuildingWidget(objType, flagNew, level);
        if (wood > 0 || gold > 0 || food > 0 || ore > 0)
            m_widget2 = new ResourceWidget(wood, gold, food, ore);
        m_flagOffer = flagOffer;
        // Example: an offer with both panels uses the reward background, no offer with at most one
        // panel uses the rate background, and the two other cases keep panel3.
        String bgTextureName = "ui_window_bg_panel3";
        if (m_flagOffer) {
            if (flagAirdrop) {
                bgTextureName = "ui_window_bg_reward_bg";
            }
        } else {
            if (!flagAirdrop) {
                bgTextureName = "ui_window_bg_rate_bg";
            }
        }
        createContent(bgTextureName, TR.get(Customization.TRKey.StrOfflineRevenueTitle));
        // The title keeps a fixed wrap width of 0.30 with automatic font sizing turned off.
        m_labelTitle.setFontAutoSize(false);
        m_labelTitle.setWrap(false, 0.30f);
    }

    @Override
    protected void initContent(Table table, Image imageBg0) {
        Image ui_build_bg = new Image(Customization.getAtlas("static_ui").findRegion("ui_build_bg"));
        ui_build_bg.setScaling(Scaling.fit);
        // Both panels get this same ratio, since each is drawn over a build background image.
        Vector2 sizeRate = Utils.sizeRate(ui_build_bg, imageBg0);
        if (m_widget1 != null)
            table.add(m_widget1).grow().width(Utils.CVal.percentWidth(sizeRate.x, imageBg0)).height(Utils.CVal.percentHeight(sizeRate.y, imageBg0));
        if (m_widget2 != null) {
            // The row break comes only before the second panel, so one panel alone sits in the
            // first row.
            table.row();
            table.add(m_widget2).grow().width(Utils.CVal.percentWidth(sizeRate.x, imageBg0)).height(Utils.CVal.percentHeight(sizeRate.y, imageBg0));
        }

        // The offer part adds a note row and then a button row, both under the panels.
        if (m_flagOffer) {
            UiShopButton button = new UiShopButton(TR.get(Customization.TRKey.StrRemove), Const.textTitleColor, UiShopButton.Type.Text);
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Sends empty Variant arguments, so the receiver learns only which element was
                    // clicked.
                    m_callback.action(Customization.IdElement.EOfflineRevenueWindow, Element.EventType.Click, new Variant(), new Variant());
                }
            });
            // The button's size as a fraction of the window background, used for the button cell
            // and for the note's height.
            Vector2 sizeRate1 = Utils.sizeRate(button.getImageBg(), imageBg0);

            table.row();
            // The placeholder gets OfflineRevenueMaxTime divided by 60, so a value of 7200 prints
            // 120; Locale.ENGLISH keeps the digits the same in every language.
            String text = String.format(Locale.ENGLISH, TR.get(Customization.TRKey.StrOfflineRevenue4), Const.OfflineRevenueMaxTime / 60);
            UiLabel label = new UiLabel(text, Const.textColor);
            label.setWrap(true, 0.17f);
            // The note is 1.3 times as tall as the button and 85% as wide as the window.
            table.add(label).grow().width(Utils.CVal.percentWidth(0.85f, imageBg0)).height(Utils.CVal.percentHeight(sizeRate1.y * 1.3f, imageBg0));
            table.row();
            table.add(button).grow().width(Utils.CVal.percentWidth(sizeRate1.x, imageBg0)).height(Utils.CVal.percentHeight(sizeRate1.y, imageBg0));
        }
    }

    /**
     * Sets the remote flag only when it is not already true; a missing key reads as false.
     */
    public void unlimRevenue() {
        boolean flag = RemoteSettings.getBoolean(Const.KEY_UNLIM_OFF_REVENUE, false);
        if (!flag) {
            RemoteSettings.putBoolean(Const.KEY_UNLIM_OFF_REVENUE, true);
        }
    }

}
