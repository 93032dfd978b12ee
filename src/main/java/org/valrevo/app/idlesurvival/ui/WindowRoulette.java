/*
 * Runs a character roulette in a window: a strip of unit cards scrolls under a fixed arrow and
 * eases to a stop with a randomly drawn card centred. WindowRoulette lays out the panel and owns
 * the close and spin buttons, the stored ticket count and the particle flash. The inner Roulette
 * draws each result from rarity-weighted pools of card indices and moves every card during draw.
 * Each RouletteItem fades its own silhouette to colour and carries the skill panel and spin button
 * along with that fade. start or restart must be called to spin, and results and spin requests
 * leave through m_callback.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiEmptyImage;
import org.valrevo.utils.ui.UiLabel;

public class WindowRoulette extends UiWindows
{
    private final Roulette m_roulette;
    /**
     * Non-null only while the flash from a finished spin is playing; Roulette.draw creates it and
     * draw in this window disposes it.
     */
    private ParticleEffect m_particleEffect;
    private final UiShopButton m_buttonRoll;
    private final float playerBgYRate = 1.5f;

    /**
     * Tickets left; setTicketCount mirrors every change to RemoteSettings under
     * Const.KEY_TICKET_COUNT and restyles the roll button.
     */
    private int m_ticketCount;

    public WindowRoulette()
    {
        // Nearly every size below is a percentage of this panel image, so the whole window follows
        // the panel region's proportions.
        Image imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_panel3"));
        imageBg.setScaling(Scaling.fit);

        final UiLabel labelTitle = new UiLabel(TR.get(Customization.TRKey.StrWindowRouletteTitle), Const.textTitleColor);
        labelTitle.setWrap(false, 0.60f);
        labelTitle.setFontAutoSize(true);

        final Table tableTitle = new Table();
        tableTitle.add(labelTitle).grow()
                .padBottom(Utils.CVal.percentHeight(0.88f, imageBg))
                .width(Utils.CVal.percentWidth(0.80f, imageBg))
                .height(Utils.CVal.percentHeight(0.107f, imageBg));

        UiButton buttonClose = new UiButton("ui_button_close", "ui_button_close_pressed", "static_ui");
        buttonClose.addListener(new ClickListener(){
            @Override public void clicked(InputEvent event, float x, float y)
            {
                // While the strip still moves, a press only jumps the spin to its end; a press
                // after the result shows closes the window.
                if (!m_roulette.isFinish())
                {
                    m_roulette.stop();
                    return;
                }
                // The close event is sent first, then the result, whose second Variant carries the
                // chosen card's unit variant rather than its place in the strip.
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                m_callback.action(Customization.IdElement.EWindowRoulette, Element.EventType.Click, new Variant(0), new Variant(m_roulette.getIndex()));
            }
        });

        final Table tableClose = new Table();
        tableClose.add(buttonClose).grow()
                .padTop(Utils.CVal.percentHeight(0.885f, imageBg))
                .width(Utils.CVal.percentWidth(0.126f, imageBg))
                .height(Utils.CVal.percentHeight(0.114f, imageBg));

        final Stack stackRoller = new Stack();
        final Vector2 rouletteRate = Utils.sizeRate(Customization.getAtlas("static_ui").findRegion("ui_roulette_character_bg"), Customization.getAtlas("static_ui").findRegion("ui_panel3"));

        m_particleEffect = null;
        m_roulette = new Roulette();

        final Table tableRoulette = new Table();
        tableRoulette.add(m_roulette).grow()
                .top()
                .padTop(Utils.CVal.percentHeight(0.04f, imageBg))
                .width(Utils.CVal.percentWidth(rouletteRate.x, imageBg))
                .height(Utils.CVal.percentHeight(rouletteRate.y, imageBg));
        stackRoller.add(tableRoulette);

        final Image imageArrow = new Image(Customization.getAtlas("static_ui").findRegion("ui_roulette_arrow"));
        imageArrow.setScaling(Scaling.fit);
        final Vector2 arrowRate = Utils.sizeRate(imageArrow,imageBg);

        Table tableArrow = new Table();
        tableArrow.add(imageArrow).grow()
                .top()
                .width(Utils.CVal.percentWidth(arrowRate.x, imageBg))
                .height(Utils.CVal.percentHeight(arrowRate.y, imageBg));
        stackRoller.add(tableArrow);

        m_buttonRoll = new UiShopButton(TR.get(Customization.TRKey.StrSpinAgain), Const.textTitleColor);
        m_buttonRoll.addListener(new ClickListener(){
            @Override public void clicked(InputEvent event, float x, float y)
            {
                // Spin requests are ignored until the current spin has finished.
                if (!m_roulette.isFinish())
                    return;
                // count is 1 for a plain spin and 2 when a ticket is spent; with 3 tickets a press
                // stores 2 and sends 2, with 0 tickets it sends 1 and stores nothing.
                int count = 1;
                if (m_ticketCount > 0)
                {
                    setTicketCount(m_ticketCount - 1);
                    count = 2;
                }
                m_callback.action(Customization.IdElement.EWindowRoulette, Element.EventType.Click, new Variant(count), new Variant());
            }
        });
        m_buttonRoll.setWide(true);
        m_buttonRoll.setType(UiShopButton.Type.Reward);
        // Fully transparent until the chosen card's reveal fades it in through
        // RouletteItem.showIcon and RouletteItem.draw.
        m_buttonRoll.setColor(1.0f,1.0f,1.0f,0.0f);
        final Vector2 buttonRate = Utils.sizeRate(m_buttonRoll.getImageBg(), imageBg);

        Table tableButtonRoll = new Table();
        tableButtonRoll.add(m_buttonRoll).grow()
                .bottom()
                .padBottom(Utils.CVal.percentHeight(0.022f, imageBg))
                .width(Utils.CVal.percentWidth(buttonRate.x, imageBg))
                .height(Utils.CVal.percentHeight(buttonRate.y, imageBg));
        stackRoller.add(tableButtonRoll);

        final Table tableContent = new Table();
        tableContent.add(stackRoller).grow()
        .width(Utils.CVal.percentWidth(0.94f, imageBg))
        .height(Utils.CVal.percentHeight(0.645f, imageBg));

        final Stack stackAll = new Stack();
        stackAll.add(imageBg);
        stackAll.add(tableTitle);
        stackAll.add(tableClose);
        stackAll.add(tableContent);

        add(stackAll).grow();
        setSize(getPrefWidth(), getPrefHeight());

        // Has to follow the creation of m_buttonRoll, because setTicketCount restyles that button;
        // a count never stored reads as 0.
        setTicketCount(RemoteSettings.getInteger(Const.KEY_TICKET_COUNT, 0));
    }

    @Override public void draw(Batch batch, float parentAlpha)
    {
        // The flash is drawn after the window so it lies over the cards.
        super.draw(batch, parentAlpha);
        if (m_particleEffect != null)
        {
            final Vector2 pos = m_roulette.getEffectPos();
            m_particleEffect.setPosition(pos.x, pos.y);
            // The effect advances by the frame time only while this window is drawn.
            m_particleEffect.draw(batch, Gdx.graphics.getDeltaTime());
            // Disposing and clearing the field lets the next finished spin create a fresh effect.
            if (m_particleEffect.isComplete())
            {
                m_particleEffect.dispose();
                m_particleEffect = null;
            }
        }
    }

    /**
     * Rebuilds the pools and resets the spin counter, so the spin that follows draws from the
     * common pool again.
     */
    public void restart()
    {
        m_roulette.restart();
    }

    /**
     * Spins again without resetting the counter, so each call moves one step up the rarity pools.
     */
    public void start()
    {
        m_roulette.start();
    }

    public void enableTicket()
    {
        // The default of -1 never equals a day, so the first call always grants tickets.
        final int currentDay = Utils.today();
        final int lastDay = Utils.storedDay(Const.KEY_TICKET_LAST_DAY, -1);
        // The calendar day (year and day of year) is compared. The count is set to 10, not added
        // to, whenever it differs from the stored day.
        if (currentDay != lastDay) {
            setTicketCount(10);
            // Storing the day makes later calls on that same day leave the count untouched.
            RemoteSettings.putInteger(Const.KEY_TICKET_LAST_DAY, currentDay);
        }
    }

    /**
     * The only place the count changes, keeping the button style and the stored value in step with
     * the field.
     */
    private void setTicketCount(int ticketCount)
    {
        m_ticketCount = ticketCount;
        if (m_ticketCount > 0)
            m_buttonRoll.setType(UiShopButton.Type.Ticket);
        else
            m_buttonRoll.setType(UiShopButton.Type.Reward);
        RemoteSettings.putInteger(Const.KEY_TICKET_COUNT, m_ticketCount);
    }

    /**
     * Scrolling card strip: sizeChanged measures card spacing, start draws a result and the scroll
     * distance that centres it, and draw advances the animation and places every card each frame.
     */
    private class Roulette extends Stack
    {
        private final Table m_tableItems;
        private final ArrayList<RouletteItem> m_rouletteItem;
        /**
         * Pools of indices into m_rouletteItem, one per spin step; an index listed twice is twice
         * as likely to be drawn.
         */
        private final ArrayList<Integer> m_commonIndex;
        private final ArrayList<Integer> m_rareIndex;
        private final ArrayList<Integer> m_epicIndex;
        private final ArrayList<Integer> m_legendsIndex;
        /**
         * Spacing factor: each card takes its width plus 10 percent.
         */
        private final float m_delta = 1.1f;
        /**
         * Position in m_rouletteItem of the current result.
         */
        private int m_index;
        /**
         * Spaced width of one card, set in sizeChanged.
         */
        private float m_oneWidth;
        private float m_oneHeight;
        /**
         * Left shift that puts the card m_selectIndexOffset slots from the strip start at the
         * centre when the scroll offset is zero.
         */
        private float m_offsetCentreX;
        /**
         * Spaced width of all cards together; card positions wrap by this amount.
         */
        private float m_fullWidth;
        /**
         * Starts far outside the view and is overwritten on every draw.
         */
        private final Vector2 effectPos = new Vector2(-9999.0f, -9999.0f);
        /**
         * Card the current spin heads for; non-null only until draw runs the finish step, so that
         * step runs once per spin.
         */
        private RouletteItem m_selectItem;
        /**
         * Half the card count, rounded down: the slot that the centring shift lines up with the
         * middle.
         */
        private int m_selectIndexOffset;
        private final UiAnimation m_animation;
        /**
         * Scroll distance at which the chosen card is centred.
         */
        private float m_offsetEndX;
        private float m_offsetX;
        /**
         * Spins since the last restart; selects the pool start draws from.
         */
        private int m_spinCount;
        private boolean m_finish;
        private final UiLabel m_labelSkill;
        private final Image m_iconSkill;
        private final Table m_tableSkill;

        public Roulette()
        {
            final Image imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_roulette_character_bg"));
            imageBg.setScaling(Scaling.fit);
            final Image imageBgMask = new Image(Customization.getAtlas("static_ui").findRegion("ui_roulette_character_bg_mask"));
            imageBgMask.setScaling(Scaling.fit);
            m_tableItems = new Table();
            // Clipping hides cards that scroll past the table's edges.
            m_tableItems.setClip(true);
            m_rouletteItem = new ArrayList<>();
            m_commonIndex = new ArrayList<>();
            m_rareIndex = new ArrayList<>();
            m_epicIndex = new ArrayList<>();
            m_legendsIndex = new ArrayList<>();

            // One card per variant in the RouletteAll list, in list order; that order gives the
            // indices stored in the pools.
            for (Integer integer : Const.units.getVariantList(Const.CharacterPlace.RouletteAll))
            {
                RouletteItem rouletteItem = new RouletteItem(Const.units.getInfo(integer));
                m_rouletteItem.add(rouletteItem);
                // Added as free actors rather than layout cells, so draw can place them at any x.
                m_tableItems.addActor(rouletteItem);
            }
            m_index = 0;

            m_labelSkill = new UiLabel("",Const.textColor);
            m_labelSkill.setWrap(true, 0.25f);
            m_labelSkill.setAlignment(Align.left);

            m_iconSkill = new Image(Customization.getAtlas("static_ui").findRegion("ui_icon_speed_food"));
            m_iconSkill.setScaling(Scaling.fit);

            m_tableSkill = new Table();
            m_tableSkill.bottom();
            // The skill panel stays invisible until a spin finishes.
            m_tableSkill.setColor(1.0f,1.0f,1.0f,0.0f);
            final Vector2 skillRate = Utils.sizeRate(m_iconSkill, imageBg);
            m_tableSkill.add(m_iconSkill)
                    .width(Utils.CVal.percentWidth(skillRate.x, imageBg))
                    .height(Utils.CVal.percentHeight(skillRate.y, imageBg))
                    .padBottom(Utils.CVal.percentHeight(0.033f, imageBg));
            m_tableSkill.add(m_labelSkill)
                    .width(Utils.CVal.percentWidth(0.40f, imageBg))
                    .height(Utils.CVal.percentHeight(skillRate.y, imageBg))
                    .padBottom(Utils.CVal.percentHeight(0.033f, imageBg))
                    .padLeft(Utils.CVal.percentWidth(skillRate.x*0.30f, imageBg));

            // Order sets the layering: background, cards, the mask over the cards, then the skill
            // panel on top.
            add(imageBg);
            add(m_tableItems);
            add(imageBgMask);
            add(m_tableSkill);

            m_selectItem = null;
            m_offsetCentreX = 0.0f;
            m_offsetX = 0.0f;
            m_spinCount = 0;
            m_finish = false;
            m_animation = new UiAnimation(0.003f, UiAnimationType.Type.OutCubic);

            // Pools can be built only once every card exists.
            prepareList();
        }

        /**
         * Appends to the pools without clearing them, so any call after the constructor has to
         * clear them first, as restart does.
         */
        private void prepareList()
        {
            // Without a running game no variant counts as owned and no card is opened.
            final ArrayList<Integer> variants = (Customization.get().getGame() == null) ? new ArrayList<>() : Customization.get().getGame().getMap().getVariants();
            // Common cards go once into every pool; rare cards once into rare and twice into epic
            // and legends; epic cards once into epic and twice into legends; legends cards only
            // twice into legends.
            for (int i=0; i<m_rouletteItem.size(); i++)
            {
                RouletteItem rouletteItem = m_rouletteItem.get(i);
                // Marking a card open changes its type to Opened before the checks below, so no
                // type matches and cards already on the map never enter any pool.
                if (variants.contains(rouletteItem.getVariant()))
                    rouletteItem.setOpen();
                // Example: cards 0 to 2 common, 3 rare, 4 epic, 5 legends give common [0,1,2],
                // rare [0,1,2,3], epic [0,1,2,3,3,4] and legends [0,1,2,3,3,4,4,5,5], so the
                // legends card has 2 chances in 9 on the fourth spin.
                if (rouletteItem.type() == Const.CharacterType.Common)
                {
                    m_commonIndex.add(i);
                    m_rareIndex.add(i);
                    m_epicIndex.add(i);
                    m_legendsIndex.add(i);
                }
                if (rouletteItem.type() == Const.CharacterType.Rare)
                {
                    m_rareIndex.add(i);
                    m_epicIndex.add(i);
                    m_epicIndex.add(i);
                    m_legendsIndex.add(i);
                    m_legendsIndex.add(i);
                }
                if (rouletteItem.type() == Const.CharacterType.Epic)
                {
                    m_epicIndex.add(i);
                    m_legendsIndex.add(i);
                    m_legendsIndex.add(i);
                }
                if (rouletteItem.type() == Const.CharacterType.Legends)
                {
                    m_legendsIndex.add(i);
                    m_legendsIndex.add(i);
                }
            }
            // With no common card, the common pool borrows the rare pool, else the epic pool, else
            // the legends pool.
            if (m_commonIndex.isEmpty()) {
                if (!m_rareIndex.isEmpty())
                    m_commonIndex.addAll(m_rareIndex);
                else if (!m_epicIndex.isEmpty())
                    m_commonIndex.addAll(m_epicIndex);
                else
                    m_commonIndex.addAll(m_legendsIndex);
                // When every pool is empty, as when all cards are opened, index 0 becomes the only
                // possible result.
                if (m_commonIndex.isEmpty())
                    m_commonIndex.add(0);
            }
            // Each remaining empty pool copies common, so start can draw from any of the four.
            if (m_rareIndex.isEmpty())
                m_rareIndex.addAll(m_commonIndex);
            if (m_epicIndex.isEmpty())
                m_epicIndex.addAll(m_commonIndex);
            if (m_legendsIndex.isEmpty())
                m_legendsIndex.addAll(m_commonIndex);
        }

        public void restart()
        {
            m_commonIndex.clear();
            m_rareIndex.clear();
            m_epicIndex.clear();
            m_legendsIndex.clear();
            prepareList();
            m_spinCount = 0;
            start();
        }

        public void start()
        {
            m_finish = false;
            // Spin 1 draws from common, 2 from rare, 3 from epic, and 4 or later from legends.
            m_spinCount++;
            // Math.min keeps the random position no higher than the last pool entry.
            if (m_spinCount <= 1)
                m_index = m_commonIndex.get(Math.min(m_commonIndex.size()-1,(int)(Math.random() * m_commonIndex.size())));
            else
            if (m_spinCount <= 2)
                m_index = m_rareIndex.get(Math.min(m_rareIndex.size()-1,(int)(Math.random() * m_rareIndex.size())));
            else
            if (m_spinCount <= 3)
                m_index = m_epicIndex.get(Math.min(m_epicIndex.size()-1,(int)(Math.random() * m_epicIndex.size())));
            else
                m_index = m_legendsIndex.get(Math.min(m_legendsIndex.size()-1,(int)(Math.random() * m_legendsIndex.size())));

            Customization.sound().playFx(SoundHelper.SoundId.SoundRouletteProcess);

            // Every card, including the previous result, fades back to its silhouette before the
            // new spin.
            for (RouletteItem rouletteItem : m_rouletteItem)
            {
                rouletteItem.showIcon(false, null, null);
            }
            m_tableSkill.setColor(1.0f,1.0f,1.0f,0.0f);
            // The spin button shows only after spins 1 to 3, so at most four spins follow a
            // restart; it stays transparent until this spin's reveal.
            m_buttonRoll.setVisible(m_spinCount < 4);
            m_buttonRoll.setColor(1.0f,1.0f,1.0f,0.0f);
            m_offsetX = 0.0f;
            // With N cards of spaced width w, fullWidth is N*w and the target is (4N - index -
            // N/2)*w; extra whole laps vanish in draw's wrapping. Example with N=6 and index 2:
            // target 19w, the card's x of 21w wraps to 3w, and the centring shift of -3w puts it
            // in the middle.
            m_offsetEndX = ((m_rouletteItem.size()*2) - m_index - m_selectIndexOffset) * m_oneWidth + (m_fullWidth*2.0f);
            // Skill text and icon are filled now but stay hidden behind the panel's zero alpha
            // until the reveal.
            m_selectItem = m_rouletteItem.get(m_index);
            m_labelSkill.setText(m_selectItem.getDescrSkill());
            m_iconSkill.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(m_selectItem.getIconSkill())));
            // The value runs from 0 to 1 and scales m_offsetEndX in draw.
            m_animation.startAnimation(0.0f, 1.0f);
        }

        @Override public void draw(Batch batch, float parentAlpha)
        {
            // Children draw with the positions set on the previous frame; the positions computed
            // below show on the next frame.
            super.draw(batch, parentAlpha);

            if (m_selectItem != null)
            {
                // While the animation runs, the offset is the eased value times the target.
                if (m_animation.update())
                    m_offsetX = m_offsetEndX * m_animation.getValue();

                // Runs once when the animation ends, on its own or after stop: snaps to the exact
                // target, reveals the card together with the skill panel and spin button, and sets
                // m_finish so both window buttons respond again.
                if (!m_animation.isActive())
                {
                    m_offsetX = m_offsetEndX;
                    m_selectItem.showIcon(true, m_tableSkill, m_buttonRoll);
                    m_selectItem = null;
                    Customization.sound().playFx(SoundHelper.SoundId.SoundGetAirdrop);
                    m_finish = true;

                    // The effect is owned by the outer window, which draws and disposes it; a
                    // flash still playing is not replaced.
                    if (m_particleEffect == null)
                    {
                        m_particleEffect = new ParticleEffect(Customization.getParticle("color_flash"));
                        // The effect's scale follows the strip's height.
                        m_particleEffect.scaleEffect(getHeight() * 0.04f);
                        m_particleEffect.start();
                    }
                }
            }

            // Each card sits at its slot times the spaced width, plus the scroll offset.
            float currentOffset = m_offsetX;
            if (m_rouletteItem != null)
            {
                // The card row sits at 27.9 percent of the items table's height.
                float y = m_tableItems.getHeight() * 0.279f;
                int i = 0;
                for (RouletteItem rouletteItem : m_rouletteItem)
                {
                    float x = (i * (rouletteItem.getWidth() * m_delta)) + currentOffset;
                    // wrap items around the full strip width
                    if (x > m_fullWidth)
                    {
                        // Removing whole multiples of fullWidth brings x back into the strip, e.g.
                        // 21w with fullWidth 6w becomes 3w; an x exactly equal to fullWidth is
                        // left unchanged.
                        int delta = (int) (x / m_fullWidth);
                        x -= delta * m_fullWidth;
                    }
                    rouletteItem.setPosition(m_offsetCentreX + x, y);
                    i++;
                }
                // Flash point: the strip's horizontal centre, 20 percent of a card's height above
                // the bottom of the card row.
                effectPos.x = getX() + getWidth() * 0.5f;
                effectPos.y = getY() + y + m_oneHeight * 0.20f;
            }
        }

        /**
         * Returns the same Vector2 each time, and draw overwrites it every frame.
         */
        public Vector2 getEffectPos()
        {
            return effectPos;
        }

        /**
         * Recomputes card size and spacing whenever the strip is resized; start reads these values
         * when it computes the scroll target.
         */
        @Override protected void sizeChanged()
        {
            super.sizeChanged();
            final Vector2 itemRate = Utils.sizeRate(Customization.getAtlas("static_ui").findRegion("ui_roulette_character_common_bg"),
                    Customization.getAtlas("static_ui").findRegion("ui_roulette_character_bg"));
            // The list is null only if this runs before the constructor has assigned it.
            if (m_rouletteItem != null)
            {
                m_fullWidth = 0.0f;
                m_oneWidth = 0.0f;
                m_oneHeight = 0.0f;
                m_selectIndexOffset = m_rouletteItem.size() / 2;
                for (RouletteItem rouletteItem : m_rouletteItem)
                {
                    // Cards are 1.5 times the background ratio in height, matching the
                    // 1.5-times-tall spacer inside RouletteItem.
                    rouletteItem.setSize(getWidth() * itemRate.x, getHeight() * itemRate.y * 1.5f);
                    m_fullWidth += rouletteItem.getWidth() * m_delta;
                    // The first card fixes m_oneWidth and the centring shift; every card gets the
                    // same size, so these stand for every slot.
                    if (m_oneWidth == 0.0f)
                    {
                        m_oneWidth = m_fullWidth;
                        m_oneHeight = rouletteItem.getHeight();
                        m_offsetCentreX = (getWidth() * 0.5f) - (rouletteItem.getWidth() * 0.5f) - m_selectIndexOffset * m_oneWidth;
                    }
                }
            }
        }

        /**
         * False from start until draw's finish step; both window buttons check it.
         */
        public boolean isFinish()
        {
            return m_finish;
        }

        /**
         * Returns the chosen card's unit variant, not its list position.
         */
        public int getIndex()
        {
            return m_rouletteItem.get(m_index).getVariant();
        }

        /**
         * Restarting the animation at 0.999 makes the spin end almost at once; the spinning sound
         * is cut straight away.
         */
        public void stop()
        {
            Customization.sound().stopFx(SoundHelper.SoundId.SoundRouletteProcess);
            m_animation.startAnimation(0.999f, 1.0f);
        }
    }

    /**
     * One card: rarity background, unit icon shown black until revealed, and name and rarity
     * labels.
     */
    private class RouletteItem extends Stack
    {
        private Const.CharacterType m_type;
        private final Image m_imageIcon;
        private final int m_variant;
        private final UiAnimation m_animation;
        private Table m_tableSkill;
        private Table m_rollButton;
        private final Const.UnitInfo m_unitInfo;

        public RouletteItem(final Const.UnitInfo unitInfo)
        {
            m_unitInfo = unitInfo;
            // m_type is the only field that changes after construction: setOpen switches it to
            // Opened for good.
            m_type = m_unitInfo.type;
            final String tag = TR.get(m_unitInfo.strName);
            final String texture = m_unitInfo.icon;
            m_variant = m_unitInfo.variant;
            final String nameRegion;
            final Color nameColor;
            final String name;
            switch (m_type)
            {
                case Legends:
                    name = TR.get(Customization.TRKey.StrLegendary);
                    nameColor = Const.textColorLegend;
                    nameRegion = "ui_roulette_character_legendary_bg";
                    break;
                case Epic:
                    name = TR.get(Customization.TRKey.StrEpic);
                    nameColor = Const.textColorEpic;
                    nameRegion = "ui_roulette_character_epic_bg";
                    break;
                case Rare:
                    name = TR.get(Customization.TRKey.StrRare);
                    nameColor = Const.textColorRare;
                    nameRegion = "ui_roulette_character_rare_bg";
                    break;
                case Common:
                    name = TR.get(Customization.TRKey.StrCommon);
                    nameColor = Const.textColorCommon;
                    nameRegion = "ui_roulette_character_common_bg";
                    break;
                // Opened is only ever set by setOpen after construction, so a unit info that
                // already carries it, or any unhandled type, is rejected.
                default:
                case Opened:
                    throw new IllegalStateException("Unexpected value: " + m_type);
            }

            final TextureRegion imageBg = Customization.getAtlas("static_ui").findRegion(nameRegion);
            // Invisible spacer 1.5 times the background's height, giving the card its taller shape
            // while the background sits at its bottom.
            final UiEmptyImage emptyImage = new UiEmptyImage(imageBg.getRegionWidth(), imageBg.getRegionHeight()*1.5f, Scaling.fit);
            final Image image = new Image(imageBg);
            image.setAlign(Align.bottom);
            image.setScaling(Scaling.fit);
            m_imageIcon = new Image(Customization.getAtlas("static_ui").findRegion(texture));
            m_imageIcon.setScaling(Scaling.fit);
            // Tinted black: a silhouette until a reveal brightens it or setOpen colours it.
            m_imageIcon.setColor(0.0f,0.0f,0.0f,1.0f);
            final Vector2 skillRate = Utils.sizeRate(m_imageIcon, image);

            final Table tableIcon = new Table();
            tableIcon.add(m_imageIcon).grow()
                    .bottom()
                    .width(Utils.CVal.percentWidth(skillRate.x, image))
                    .height(Utils.CVal.percentHeight(1.0f, image));

            final UiLabel labelTag = new UiLabel(tag, Const.textColor);
            labelTag.setWrap(false, 0.35f);
            labelTag.setAlignment(Align.bottom);
            final UiLabel labelName = new UiLabel(name, nameColor);
            labelName.setWrap(false, 0.55f);

            final Table tableText = new Table();
            tableText.top();
            tableText.add(labelTag).growX()
                    .top()
                    .height(Utils.CVal.percentHeight(0.23f, emptyImage));
            tableText.row();
            tableText.add(labelName).growX()
                    .top()
                    .height(Utils.CVal.percentHeight(0.10f, emptyImage));

            add(emptyImage);
            add(image);
            add(tableIcon);
            add(tableText);

            m_animation = new UiAnimation(0.03f, UiAnimationType.Type.Linear);
        }

        /**
         * For cards not yet opened, the animation value sets the icon's brightness and, while a
         * reveal carries them, the alpha of the skill panel and spin button, so all three fade
         * together.
         */
        @Override public void draw(Batch batch, float parentAlpha)
        {
            if (m_type != Const.CharacterType.Opened)
            {
                if (m_animation.update())
                {
                    float alpha = m_animation.getValue();
                    m_imageIcon.setColor(new Color(alpha,alpha,alpha,1.0f));
                    if (m_tableSkill != null)
                    {
                        Color skillColor = m_tableSkill.getColor();
                        m_tableSkill.setColor(skillColor.r, skillColor.g, skillColor.b, alpha);
                        Color rollColor = m_rollButton.getColor();
                        m_rollButton.setColor(rollColor.r, rollColor.g, rollColor.b, alpha);
                    }
                }
                else
                {
                    // Once the animation is idle the panel references are dropped, so a later fade
                    // leaves them alone.
                    m_tableSkill = null;
                    m_rollButton = null;
                }
            }
            super.draw(batch, parentAlpha);
        }

        /**
         * Opened cards keep their full colour, so revealing one shows the skill panel and button
         * at once and hiding one does nothing.
         */
        public void showIcon(boolean show, Table tableSkill, Table rollButton)
        {
            if (m_type == Const.CharacterType.Opened)
            {
                if (show && tableSkill != null)
                {
                    Color skillColor = tableSkill.getColor();
                    tableSkill.setColor(skillColor.r, skillColor.g, skillColor.b, 1.0f);
                    Color rollColor = rollButton.getColor();
                    rollButton.setColor(rollColor.r, rollColor.g, rollColor.b, 1.0f);
                }
            }
            else
            {
                // Hiding passes null tables, so that fade touches only the icon.
                m_tableSkill = tableSkill;
                m_rollButton = rollButton;
                // Hiding fades from the icon's current brightness, so the last revealed card
                // darkens smoothly and an already black card stays black.
                if (show)
                    m_animation.startAnimation(0.0f, 1.0f);
                else
                    m_animation.startAnimation(m_imageIcon.getColor().r, 0.0f);
            }
        }

        public Const.CharacterType type()
        {
            return m_type;
        }

        /**
         * Shows the icon in full colour and takes the card out of the rarity checks in
         * prepareList.
         */
        public void setOpen()
        {
            m_type = Const.CharacterType.Opened;
            m_imageIcon.setColor(1.0f,1.0f,1.0f,1.0f);
        }

        public int getVariant()
        {
            return m_variant;
        }

        /**
         * The first half of the skill pair is the description text; getIconSkill returns the
         * second half, an atlas region name.
         */
        public String getDescrSkill()
        {
            return m_unitInfo.getSkillDescr().fst;
        }

        public String getIconSkill()
        {
            return m_unitInfo.getSkillDescr().snd;
        }
    }
}
