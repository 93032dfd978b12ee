/*
 * Shows either resource bars or a crafting label with a craft bar, inside a stack of small and
 * large background images. The resource bars are wood and gold, plus metal when a metal maximum is
 * set. setMode picks one of three layouts, and createContent rebuilds the progress table only when
 * the layout or Customization.getDefaultRes() changed since the last build. setProgress feeds
 * counts to the inner bars and records the metal maximum, which takes effect only on the next
 * setMode call. draw advances a fade started by setTransparent and applies its value as the
 * stack's alpha.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiLabel;

public class UiProgressBuild extends Table {

    /**
     * Small shows wood and gold on the small background, Large adds metal on the large background,
     * and Build shows the crafting label and craft bar on the small background.
     */
    private enum Type {
        Small,
        Large,
        Build
    }

    private int m_maxMetal = 0;
    /**
     * Default-resource value that the gold and metal icons were last built with; -1 makes the
     * first createContent call see a change.
     */
    private int m_defaultRes = -1;
    /**
     * Fade for the background stack and everything in it; setTransparent starts it and draw polls
     * it.
     */
    private final UiAnimation m_animation = new UiAnimation(0.05f, UiAnimationType.Type.InOutQuad);
    private final Image m_imageBgSmall;
    private final Image m_imageBgLarge;
    private final Stack m_stack;
    private final Progress m_progressWood;
    private final UiProgressBar m_progressCraft;
    private final UiLabel m_labelBuild;
    private final Table m_tableProgress;
    /**
     * Not final because createContent replaces the gold and metal bars to swap their icon suffix.
     */
    private Progress m_progressGold;
    private Progress m_progressMetal;
    private Type m_type;


    public UiProgressBuild() {
        m_imageBgSmall = new Image(Customization.getAtlas("static_ui").findRegion("progress_bar_small"));
        m_imageBgSmall.setScaling(Scaling.fit);
        m_imageBgLarge = new Image(Customization.getAtlas("static_ui").findRegion("progress_bar_large"));
        m_imageBgLarge.setScaling(Scaling.fit);

        m_stack = new Stack();
        m_stack.add(m_imageBgSmall);
        m_stack.add(m_imageBgLarge);

        m_progressWood = new Progress("ui_wood_icon_small", "progress_bar_wood_fill");
        // Built here with suffix 0 icons; createContent replaces them with icons for the current
        // default resource.
        m_progressGold = new Progress("ui_gold_icon_small0", "progress_bar_gold_fill");
        m_progressMetal = new Progress("ui_metal_icon_small0", "progress_bar_metal_fill");
        m_progressCraft = new UiProgressBar("progress_bar_craft_fill_bg", "progress_bar_craft_fill", "progress_bar_craft_border");

        m_labelBuild = new UiLabel(TR.get(Customization.TRKey.StrCrafting), Const.textColor);

        m_labelBuild.setFontAutoSize(true);
        m_labelBuild.setWrap(false, 0.8f);

        m_tableProgress = new Table();
        m_stack.add(m_tableProgress);
        add(m_stack).grow();
        setSize(getPrefWidth(), getPrefHeight());
        // m_type starts as Large while m_maxMetal is 0, so the following setMode(false) asks for
        // Small, differs from the stored type, and builds the first layout.
        m_type = Type.Large;
        setMode(false);
        // Each maximum of 0 is raised to 1 inside Progress, so every bar starts empty with the
        // label 0/1.
        setProgress(0,0,0,0,0,0);
    }

    void createContent(Type type) {
        int defaultRes = Customization.getDefaultRes();
        // Leaves the current children untouched when neither the layout nor the default resource
        // changed.
        if (m_type == type && m_defaultRes == defaultRes)
            return;
        m_defaultRes = defaultRes;
        m_type = type;
        m_imageBgSmall.setVisible(type == Type.Small || type == Type.Build);
        m_imageBgLarge.setVisible(type == Type.Large);
        // Only the progress table is emptied; both backgrounds stay in the stack, and visibility
        // chooses which one shows.
        m_tableProgress.clearChildren();

        // Rebuild the resource bars with icons for the current level, keeping their text
        if (type == Type.Small || type == Type.Large) {
            String textGold = m_progressGold.m_label.getText().toString();
            // The replacement bar's fill rate starts at zero, so only the text carries over; the
            // fill shows empty until the next setProgress call. The wood bar is never replaced.
            m_progressGold = new Progress("ui_gold_icon_small" + m_defaultRes, "progress_bar_gold_fill");
            m_progressGold.m_label.setText(textGold);
        }

        // Metal is replaced only for Large because only that layout shows it; in Build mode
        // neither gold nor metal is replaced.
        if (type == Type.Large) {
            String textMetal = m_progressMetal.m_label.getText().toString();
            m_progressMetal = new Progress("ui_metal_icon_small" + m_defaultRes, "progress_bar_metal_fill");
            m_progressMetal.m_label.setText(textMetal);
        }


        switch (type) {
            case Small: {
                Table table = new Table();
                // Both resource layouts size their bars by ratios against the large background,
                // even in Small mode.
                Vector2 vectorWoodSize = Utils.sizeRate(m_progressWood.m_imageBg, m_imageBgLarge);
                // Empty spacer rows of 5% of the large background's height pad the top and bottom
                // of the column.
                table.add().height(Utils.CVal.percentHeight(0.05f, m_imageBgLarge));
                table.row();

                table.add(m_progressWood).grow().width(Utils.CVal.percentWidth(vectorWoodSize.x, m_imageBgLarge)).height(Utils.CVal.percentHeight(vectorWoodSize.y, m_imageBgLarge));

                table.row();

                Vector2 vectorGoldSize = Utils.sizeRate(m_progressGold.m_imageBg, m_imageBgLarge);
                table.add(m_progressGold).grow().width(Utils.CVal.percentWidth(vectorGoldSize.x, m_imageBgLarge)).height(Utils.CVal.percentHeight(vectorGoldSize.y, m_imageBgLarge));
                table.row();
                table.add().height(Utils.CVal.percentHeight(0.05f, m_imageBgLarge));

                // The Small column is wrapped in one table sized to the full small background, so
                // it is laid out against that image.
                m_tableProgress.add(table).grow().width(Utils.CVal.percentWidth(1.f, m_imageBgSmall)).height(Utils.CVal.percentHeight(1.f, m_imageBgSmall));

                break;
            }
            case Large: {

                Vector2 vectorWoodSize = Utils.sizeRate(m_progressWood.m_imageBg, m_imageBgLarge);
                // Large adds its rows straight to m_tableProgress, without the wrapper table that
                // Small and Build use.
                m_tableProgress.add().height(Utils.CVal.percentHeight(0.05f, m_imageBgLarge));
                m_tableProgress.row();

                m_tableProgress.add(m_progressWood).grow().width(Utils.CVal.percentWidth(vectorWoodSize.x, m_imageBgLarge)).height(Utils.CVal.percentHeight(vectorWoodSize.y, m_imageBgLarge));
                m_tableProgress.row();

                Vector2 vectorGoldSize = Utils.sizeRate(m_progressGold.m_imageBg, m_imageBgLarge);

                m_tableProgress.add(m_progressGold).grow().width(Utils.CVal.percentWidth(vectorGoldSize.x, m_imageBgLarge)).height(Utils.CVal.percentHeight(vectorGoldSize.y, m_imageBgLarge));
                m_tableProgress.row();

                Vector2 vectorMetalSize = Utils.sizeRate(m_progressMetal.m_imageBg, m_imageBgLarge);

                m_tableProgress.add(m_progressMetal).grow().width(Utils.CVal.percentWidth(vectorMetalSize.x, m_imageBgLarge)).height(Utils.CVal.percentHeight(vectorMetalSize.y, m_imageBgLarge));
                m_tableProgress.row();
                m_tableProgress.add().height(Utils.CVal.percentHeight(0.05f, m_imageBgLarge));
                break;
            }
            case Build: {

                // The craft bar's border region gives the size ratio for both the label row and
                // the bar itself.
                Vector2 vectorProgressSize = Utils.sizeRate(m_progressCraft.getImageBg(), m_imageBgLarge);

                Table table = new Table();

                table.add().height(Utils.CVal.percentHeight(0.05f, m_imageBgLarge));
                table.row();
                // The label spans 97% of the small background's width and takes the bar's height
                // ratio, measured against the small background rather than the large one.
                table.add(m_labelBuild).grow().width(Utils.CVal.percentWidth(0.97f, m_imageBgSmall)).height(Utils.CVal.percentHeight(vectorProgressSize.y, m_imageBgSmall));
                table.row();
                table.add(m_progressCraft).grow().width(Utils.CVal.percentWidth(vectorProgressSize.x, m_imageBgLarge)).height(Utils.CVal.percentHeight(vectorProgressSize.y, m_imageBgLarge));
                table.row();
                table.add().height(Utils.CVal.percentHeight(0.05f, m_imageBgLarge));
                m_tableProgress.add(table).grow().width(Utils.CVal.percentWidth(1.f, m_imageBgSmall)).height(Utils.CVal.percentHeight(1.f, m_imageBgSmall));
                break;
            }
        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        // update() is polled on every draw, and the stack's alpha is rewritten only when it
        // returns true; since child alpha is multiplied through the stack, all bars and
        // backgrounds fade together.
        if(m_animation.update())
            m_stack.setColor(1.f, 1.f, 1.f, m_animation.getValue());

        super.draw(batch, parentAlpha);
    }

    public void setMode(boolean craft) {
        // Build takes priority; otherwise Large is chosen only when the last setProgress gave a
        // positive metal maximum.
        if (craft) {
            createContent(Type.Build);
        } else if (m_maxMetal > 0) {
            createContent(Type.Large);
        } else {
            createContent(Type.Small);
        }
    }

    public void setProgressBuild(float rate) {
        // Clamped here and again in UiProgressBar, which also treats rates below 0.16 as empty.
        m_progressCraft.setProgress(Math.max(0.f,Math.min(1.f,rate)));
    }

    public void setProgress(int wood, int gold, int metal, int maxWood, int maxGold, int maxMetal) {
        // Stores the raw maximum: 0 or a negative value later selects Small in setMode, even
        // though the metal bar itself raises its maximum to 1.
        m_maxMetal = maxMetal;
        m_progressWood.setProgress(wood, maxWood);
        m_progressGold.setProgress(gold, maxGold);
        // The metal bar is updated even while hidden, so its text is current when the Large layout
        // copies it into a rebuilt bar.
        m_progressMetal.setProgress(metal, maxMetal);
    }

    public void setTransparent(float t) {
        // Clamps the target alpha to the range 0 to 1 before handing it to the animation; the
        // change appears over the following draw calls.
        m_animation.startAnimation(Math.max(0.f,Math.min(1.f, t)));
    }

    /**
     * One resource bar: an icon on the left, then a stack of fill background, scaled fill, border
     * and count label, all laid over a blank sizing layer.
     */
    private class Progress extends Stack {
        private final UiEmptyImage m_imageBg;
        private final Image m_imageProgressFg;
        private float m_rate = 0f;
        private final UiLabel m_label;

        public Progress(String strImg, String strImgBar) {

            TextureRegion bg = Customization.getAtlas("static_ui").findRegion("progress_bar_small");
            TextureRegion imageBar = Customization.getAtlas("static_ui").findRegion("progress_bar_border");
            TextureRegion image = Customization.getAtlas("static_ui").findRegion(strImg);
            // The sizing layer is 96% of the small bar's width and as tall as the taller of the
            // border and the icon, so the row height fits both.
            m_imageBg = new UiEmptyImage(bg.getRegionWidth() * 0.96f, Math.max(imageBar.getRegionHeight(), image.getRegionHeight()), Scaling.fit);

            Image imageModal = new Image(image);
            imageModal.setScaling(Scaling.fit);
            Vector2 vectorImgModal = Utils.sizeRate(imageModal, m_imageBg);

            Table table = new Table();
            table.add(imageModal).grow().width(Utils.CVal.percentWidth(vectorImgModal.x, m_imageBg)).height(Utils.CVal.percentHeight(vectorImgModal.y, m_imageBg));

            Stack stack = new Stack();
            Image imageFill = new Image(Customization.getAtlas("static_ui").findRegion("progress_bar_fill_bg"));
            imageFill.setScaling(Scaling.fit);
            Vector2 vectorFill = Utils.sizeRate(imageFill, m_imageBg);
            stack.add(imageFill);
            m_imageProgressFg = new Image(Customization.getAtlas("static_ui").findRegion(strImgBar));
            m_imageProgressFg.setAlign(Align.left);
            // Same width-only scaling as UiProgressBar: the drawn width is the region width times
            // m_rate, and the height is unchanged.
            m_imageProgressFg.setScaling(new Scaling() {
                @Override
                public Vector2 apply(float targetWidth, float targetHeight, float sourceWidth, float sourceHeight) {
                    temp.x = sourceWidth * m_rate;
                    temp.y = sourceHeight;
                    return temp;
                }
            });
            stack.add(m_imageProgressFg);
            Image imageLabelBg = new Image(imageBar);
            imageLabelBg.setScaling(Scaling.fit);
            stack.add(imageLabelBg);
            table.add(stack).grow().width(Utils.CVal.percentWidth(vectorFill.x, m_imageBg)).height(Utils.CVal.percentHeight(vectorFill.y, m_imageBg));
            m_label = new UiLabel("", Const.textTitleColor);
            m_label.setWrap(false, 0.5f);
            m_label.setFontAutoSize(true);

            Table labelTable = new Table();
            // The label takes 90% of its own table's width inside the bar stack.
            labelTable.add(m_label).grow().width(Utils.CVal.percentWidth(0.9f, labelTable));
            stack.add(labelTable);

            add(m_imageBg);
            add(table);
        }

        void setProgress(int count, int max) {


            // The maximum is clamped to 1..999999 so the division never divides by zero, then the
            // count is clamped to 0..max. Examples: 30 of 200 gives 0.15 and the label 30/200. 5
            // of 200 gives 0.025, below 0.05, so the fill is empty while the label reads 5/200. 50
            // of 0 becomes 1/1 with a full fill.
            max = Math.max(1,Math.min(999999, max));
            count = Math.max(0, Math.min(max, count));
            m_rate = (float) count / max;
            if( m_rate < 0.05f)
                m_rate = 0f;
            m_label.setText(count + "/" + max);
            m_imageProgressFg.invalidate();
        }
    }

}
