/*
 * Builds and runs a purchase-offer window. create picks a background and a title for a
 * Const.OfferType. The initContent override then lays out the offer art, its text overlays and one
 * or two buy buttons, and a buy click closes the window and calls buyItem on the game menu. Store
 * prices arrive through setItemPrice, which rebuilds the current offer so createButton can show
 * each price with a sale figure. Timer texts and last-chance flags for offers that are not on
 * screen wait in two collections and are applied the next time that offer is built. checkInterval
 * is separate: it checks a stored timestamp to decide whether an offer type may show again, and
 * records the time when it may.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiLabel;

/**
 * Extends UiWindows2, from which m_callback, createContent and the base close handling come. One
 * instance is reused for every offer type: create switches the layout, and the timer labels,
 * last-chance table and buy buttons are shared across builds.
 */
public class UiOffer extends UiWindows2 {

    /**
     * Finds the first run of digits and dots in a price string, so "$4.99" yields "4.99". A price
     * that starts with a digit group followed by other text yields only that group.
     */
    static final Pattern PRICE_PATTERN = Pattern.compile("([0-9.]+)");
    /**
     * Prefix for the stored last-show timestamp. checkInterval appends the offer type's string
     * form, except for the Rv types, which share one fixed key.
     */
    private static final String OFFER_LAST_VISIBLE_TIME = "OfferLastTime";

    /**
     * Shared countdown label. Each layout that shows a timer moves it into its own overlay; in
     * scene2d, adding an actor to a new table detaches it from the previous one.
     */
    private final UiLabel m_labelTimer;
    private final UiLabel m_labelTimerOver;
    /**
     * Holder for the last-chance badge. createLastChanse refills it on every build, and
     * setLastChance toggles its visibility.
     */
    private final Table m_tableLastChanse;
    /**
     * Timer texts for offer types that are not currently built. initContent reads them with get,
     * not remove, so a text survives later rebuilds of the same type.
     */
    private final Map<Const.OfferType, String> m_timeItems = new HashMap<>();
    /**
     * Pending last-chance requests. initContent removes the entry when it applies it, so each
     * request is consumed once per build.
     */
    private final Set<Const.OfferType> m_lastChanceItems = new HashSet<>();
    /**
     * Main buy button. For PremiumPack it sells the month product, and for every other type it
     * sells the single product returned by getShopType.
     */
    private final UiShopButton m_butBuy = new UiShopButton("", Const.textTitleColor, UiShopButton.Type.PaidSale);
    /**
     * Week-product button. Only createTwoBuyButton places it, so it is used for PremiumPack alone.
     */
    private final UiShopButton m_butBuy2;
    /**
     * Offer currently built. It is null before the first create and, briefly, inside setItemPrice
     * to force a rebuild.
     */
    private Const.OfferType m_offerType;
    /**
     * True while the last-chance state is shown. It makes butCloseClick report the close, and
     * setItemPrice carries it over a rebuild.
     */
    private boolean m_flagLastChance;
    /**
     * Billing-name to price-text map. While it is null, createButton finds no price, so each
     * button shows "---" and its item name stays null.
     */
    private Map<String, String> m_priceItems = null;
    private boolean m_isTrigger;
    /**
     * Billing name bought by m_butBuy, or null when no price is known, which turns the click into
     * a no-op.
     */
    private String m_itemName;
    /**
     * Same as m_itemName, for m_butBuy2.
     */
    private String m_itemName2;

    public UiOffer() {
        super();

        // Both listeners read the item name at click time, so they always buy whatever the latest
        // build assigned.
        m_butBuy.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // A null name means createButton found no price for this offer, so the click
                // neither closes the window nor buys.
                if(m_itemName != null)
                {
                    // The close request goes through the window callback before the purchase
                    // starts, so the offer is already dismissed when buyItem runs.
                    m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                    Customization.get().getGameMenu().buyItem(m_itemName, null);
                }
            }
        });

        m_butBuy2 = new UiShopButton("", Const.textTitleColor, UiShopButton.Type.Text);

        m_butBuy2.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                if(m_itemName2 != null)
                {
                    m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                    Customization.get().getGameMenu().buyItem(m_itemName2, null);
                }
            }
        });

        m_labelTimer = new UiLabel("", Const.textColor);
        // Its countdown text is fixed at zero, and only its visibility ever changes.
        m_labelTimerOver = new UiLabel(TR.get(Customization.TRKey.StrStarterPackTimer) + ": 00h 00m", Const.textColorRed);
        m_tableLastChanse = new Table();
        m_offerType = null;
        m_isTrigger = false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    public void create(Const.OfferType offerType, boolean isTrigger)
    {
        // Stored before the early return, so isTrigger reflects the latest call even when the same
        // offer is not rebuilt.
        m_isTrigger = isTrigger;
        // The same type returns here with no rebuild; setItemPrice rebuilds the built type itself.
        if(m_offerType == offerType)
            return;

        m_offerType = offerType;
        // Cleared so a newly chosen type cannot buy the previous offer's product before
        // createButton assigns new names.
        m_itemName = null;
        m_itemName2 = null;

        // Each branch passes createContent a background region and a title. Most titles have
        // newlines flattened to spaces; NoAdsForced and the Rv titles pass through unchanged. The
        // Rv types all share one background and one title.
        switch(m_offerType)
        {
            case StarterPack:
                createContent("ui_window_bg_reward_bg", TR.get(Customization.TRKey.StrStarterPack).replace('\n', ' ')); break;
            case StarterPack1:
                createContent("ui_window_bg_reward_bg", TR.get(Customization.TRKey.StrPremiumStarterPack).replace('\n', ' ')); break;
            case PremiumPack:
                createContent("ui_window_bg_upgrade_bg", TR.get(Customization.TRKey.StrPremiumPack).replace('\n', ' ')); break;
            case MetalOffer:
            case MetalOffer1:
                createContent("ui_window_bg_panel4", TR.get(Customization.TRKey.StrDetailCharacter).replace('\n', ' ')); break;
            case X2ProductionOffer:
            case X2ProductionOffer1:
                createContent("ui_window_bg_panel5", TR.get(Customization.TRKey.StrX2ProductionOffer).replace('\n', ' ')); break;
            case ExtraSlotOffer:
                createContent("ui_window_bg_upgrade_bg", TR.get(Customization.TRKey.StrExtraSlotOffer).replace('\n', ' ')); break;
            case PassiveIncomeOffer:
                createContent("ui_window_bg_upgrade_bg", TR.get(Customization.TRKey.StrPassiveIncomeOffer).replace('\n', ' ')); break;
            case BuildOffer:
            case BuildOffer1:
                createContent("ui_window_bg_upgrade_bg", TR.get(Customization.TRKey.StrBuildOffer).replace('\n', ' ')); break;
            case NoAdsForced:
                createContent("ui_window_bg_panel4", TR.get(Customization.TRKey.StrNoAdsForced)); break;
            case RvPlane:
            case RvCow:
            case RvX2Speed:
            case RvExtraWorker:
            case RvInvite:
            case RvSkill:
            case RvAirdrop:
            case RvRoulette:
            case Rv5Invite:
            case RvFastProduction:
            case RvFastBuild:
            case RvCapacityStorage:
            case RvFullStorage:
                createContent("ui_window_bg_panel3", TR.get(Customization.TRKey.StrNoAdsTitle)); break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void initContent(Table table, Image bg)
    {
        // m_offerType is always set by create before this runs. Each branch builds the art first
        // and the buttons after, because the button helpers add a new row below the art.
        switch(m_offerType)
        {
            case StarterPack:
            case StarterPack1:
                createStarterPack(table, bg, m_offerType);
                createBuyButton(table, bg);
                break;
            case PremiumPack:
                // PremiumPack is the only type with two buttons, month and week. Every other type
                // gets one button bought through getShopType.
                createPremiumPack(table, bg);
                createTwoBuyButton(table, bg);
                break;
            case MetalOffer:
            case MetalOffer1:
                createMetalOffer(table, bg, m_offerType);
                createBuyButton(table, bg);
                break;
            case X2ProductionOffer:
            case X2ProductionOffer1:
                createX2ProductionOffer(table, bg, m_offerType);
                createBuyButton(table, bg);
                break;
            case ExtraSlotOffer:
                createExtraSlotOffer(table, bg);
                createBuyButton(table, bg);
                break;
            case PassiveIncomeOffer:
                createPassiveIncomeOffer(table, bg);
                createBuyButton(table, bg);
                break;
            case BuildOffer:
            case BuildOffer1:
                createBuildOffer(table, bg, m_offerType);
                createBuyButton(table, bg);
                break;
            case NoAdsForced:
                createNoAdsOffer(table, bg);
                createBuyButton(table, bg);
                break;
            case RvPlane:
            case RvCow:
            case RvX2Speed:
            case RvExtraWorker:
            case RvInvite:
            case RvSkill:
            case RvAirdrop:
            case RvRoulette:
            case Rv5Invite:
            case RvFastProduction:
            case RvFastBuild:
            case RvCapacityStorage:
            case RvFullStorage:
                createRvOff(table, bg);
                createBuyButton(table, bg);
                break;
        }

        // With no stored text the argument is null, which hides m_labelTimer.
        setOffer(m_timeItems.get(m_offerType));
        // remove returns true only if a request was pending, so a type with no request is built
        // with the last-chance state off. This call runs after setOffer, so its visibility
        // settings for m_labelTimer win.
        setLastChance(m_lastChanceItems.remove(m_offerType));

    }

    ///////////////////////////////////////////////////////////////////////////////////////
    private void createLastChanse(Stack stack, Image bg, float padTop)
    {
        // Badge layer stacked over the offer art; the image keeps its aspect ratio inside the
        // cell, and the label sizes its font to fit.
        Stack stackLastChanse = new Stack();

        Image imageLastChanse = new Image(Customization.getAtlas("static_ui").findRegion("ui_offer_starter_pack_bg_last_chance"));
        imageLastChanse.setScaling(Scaling.fit);
        stackLastChanse.add(imageLastChanse);

        UiLabel textLastChanse = new UiLabel(TR.get(Customization.TRKey.StrLastChanceTitle), Const.textColorRed);
        textLastChanse.setWrap(false, 0.5f);
        textLastChanse.setFontAutoSize(true);
        stackLastChanse.add(textLastChanse);

        // The badge cell is sized from Utils.sizeRate of the badge image against bg. In every
        // call, bg is the offer image, not the window background.
        Vector2 size = Utils.sizeRate(imageLastChanse, bg);

        // The shared table is cleared first, so repeated builds hold one badge instead of piling
        // up copies.
        m_tableLastChanse.clearChildren();
        // padTop is a fraction of the offer image height: 0.28 for StarterPack, 0.24 for
        // PremiumPack and 0 for the other layouts that call this.
        m_tableLastChanse.add(stackLastChanse).grow().padTop(Utils.CVal.percentHeight(padTop, bg)).width(Utils.CVal.percentWidth(size.x, bg)).height(Utils.CVal.percentHeight(size.y, bg));

        stack.add(m_tableLastChanse);
        // Hidden until setLastChance(true). initContent sets the final state right after the
        // layout is built.
        m_tableLastChanse.setVisible(false);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    private String createButton(UiShopButton button, Const.ShopType item, String timeDesc)
    {
        // The placeholder is written before any check, so a button with no item or no price never
        // keeps an earlier price text.
        button.setText("---");

        if(item == null) return null;

        // Shop type is turned into the billing name, which is both the key into m_priceItems and
        // the name later given to buyItem.
        String itemName = Customization.ShopTypeToBilling.get(item);

        String price = m_priceItems != null ? m_priceItems.get(itemName) : null;
        if(price != null)
        {
            // With a suffix the label reads price + "/" + timeDesc. The suffix is only given for
            // the two PremiumPack buttons.
            if(timeDesc == null)
            {
                button.setText(price);
            }
            else
            {
                button.setText(price + "/" + timeDesc);
            }

            //Normalize separators and drop the thousands separator
            if(price.contains("."))
            {
                price = price.replace(',','.');
                String[] desc = price.split("\\.");

                if(desc.length > 2)
                {
                    price = desc[0] + desc[1] + "." + desc[2];
                }
            }
            else
            if(price.contains(","))
            {
                // Comma-only prices get a dot as the decimal mark: "12,99" becomes "12.99", which
                // splits in two and stays as is.
                price = price.replace(',','.');
                String[] desc = price.split("\\.");

                if(desc.length > 2)
                {
                    // A comma-only price with two group marks, such as "1,234,56", becomes
                    // "1234.56" the same way as in the dot branch.
                    price = desc[0] + desc[1] + "." + desc[2];
                }
            }

            //Crossed-out price is five times the integer part of the real one
            Matcher matcher = PRICE_PATTERN.matcher(price);
            String strPriceWithSale = "";
            int priceInt = 0;
            if(matcher.find())
            {
                String priceVal = matcher.group();
                // The cast binds before the multiply, so the decimals are dropped first. If
                // Utils.parseFloat yields 4.99 for "4.99", the result is 4 * 5 = 20, and "$4.99"
                // becomes "$20".
                priceInt = (int)Utils.parseFloat(priceVal) * 5;
                // String.replace swaps every occurrence of the matched number, keeping any
                // currency symbol or code around it.
                strPriceWithSale = price.replace(priceVal, "" + priceInt);
            }

            // A zero result, for example from a price under 1 such as "0.99", sets no sale text.
            if(priceInt > 0)
                button.setTextSale(strPriceWithSale);
        }

        // Without a price there is nothing to buy: the sale text is cleared and the returned name
        // is null, so the click listener ignores the button.
        if(price == null)
        {
            button.setTextSale(null);
            itemName = null;
        }

        return itemName;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    private void createTwoBuyButton(Table table, Image bg)
    {
        // The month button takes the offer's own shop type, which getShopType maps to
        // PremiumPackMonth for PremiumPack.
        m_itemName = createButton(m_butBuy, getShopType(), TR.get(Customization.TRKey.StrMonthShort));
        m_itemName2 = createButton(m_butBuy2, Const.ShopType.PremiumPackWeek, TR.get(Customization.TRKey.StrWeekShort));

        Table table2 = new Table();

        // Each button cell is sized from its own background image relative to the window
        // background, so the buttons keep their art proportions.
        Vector2 size = Utils.sizeRate(m_butBuy.getImageBg(), bg);
        Table subTable = new Table();
        // Right-aligned in the left half, while the week button is left-aligned in the right half,
        // so the two meet around the central spacer.
        subTable.add(m_butBuy).grow().right().width(Utils.CVal.percentWidth(size.x, bg)).height(Utils.CVal.percentHeight(size.y, bg));
        table2.add(subTable).grow();

        size = Utils.sizeRate(m_butBuy2.getImageBg(), bg);
        subTable = new Table();
        subTable.add(m_butBuy2).grow().left().width(Utils.CVal.percentWidth(size.x, bg)).height(Utils.CVal.percentHeight(size.y, bg));
        // Empty spacer cell, a quarter of the week button's width.
        table2.add().width(Utils.CVal.percentWidth(size.x * 0.25f, bg));
        table2.add(subTable).grow();

        table.row();
        // Placed on a new row under the art and pinned to the bottom of the content table.
        table.add(table2).grow().bottom();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    private void createBuyButton(Table table, Image bg)
    {
        // No suffix here, so the label shows the bare price.
        m_itemName = createButton(m_butBuy, getShopType(), null);
        table.row();
        Vector2 size = Utils.sizeRate(m_butBuy.getImageBg(), bg);
        Table subTable = new Table();
        // The button fills a cell sized from its background image ratio, and the wrapper is pinned
        // to the bottom of the new row.
        subTable.add(m_butBuy).grow().width(Utils.CVal.percentWidth(size.x, bg)).height(Utils.CVal.percentHeight(size.y, bg));
        table.add(subTable).grow().bottom();
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    private void createStarterPack(Table table, Image bg, Const.OfferType item)
    {
        //Image and layout
        Stack stack = new Stack();

        // StarterPack and StarterPack1 share one layout and differ only in art, headline, numbers
        // and the last text line.
        Image image = new Image(Customization.getAtlas("static_ui").findRegion(item == Const.OfferType.StarterPack ? "ui_offer_starter_pack" : "ui_offer_starter_pack1"));
        image.setScaling(Scaling.fit);
        stack.add(image);

        // The art's cell is sized from Utils.sizeRate against the window background. Every overlay
        // below is positioned in fractions of this image, so the overlays follow the art when it
        // scales.
        Vector2 size = Utils.sizeRate(image, bg);
        table.add(stack).grow().width(Utils.CVal.percentWidth(size.x, bg)).height(Utils.CVal.percentHeight(size.y, bg));

        //x500%
        UiLabel text = new UiLabel(item == Const.OfferType.StarterPack ? "x500%" : "x1000%", Const.textTitleColor);
        text.setWrap(false, 0.6f);
        Table subTable = new Table();
        // The top-left headline box is 42.2% of the image width and 13.3% of its height, placed
        // 11.4% down from the top.
        subTable.add(text).grow().top().left().padTop(Utils.CVal.percentHeight(0.114f, image)).width(Utils.CVal.percentWidth(0.422f, image)).height(Utils.CVal.percentHeight(0.133f, image));
        stack.add(subTable);

        //Character skill
        int production = item == Const.OfferType.StarterPack ? 50 : 75;
        int tap = item == Const.OfferType.StarterPack ? Const.StarterPackOfferTap : Const.StarterPack1OfferTap;
        // Locale.ENGLISH keeps the numbers in ASCII digits whatever the device locale.
        String strSkill = String.format(Locale.ENGLISH, TR.get(Customization.TRKey.StrCharacterSkill2), production, tap);
        UiLabel textSkill = new UiLabel(strSkill, Const.textColor);
        textSkill.setWrap(true, 0.16f);
        subTable = new Table();
        subTable.add(textSkill).grow().top().right().padTop(Utils.CVal.percentHeight(0.146f, image)).padRight(Utils.CVal.percentWidth(0.01f, image)).width(Utils.CVal.percentWidth(0.29f, image)).height(Utils.CVal.percentHeight(0.14f, image));
        stack.add(subTable);

        //Timer
        m_labelTimer.setWrap(false, 0.4f);
        subTable = new Table();
        subTable.add(m_labelTimer).grow().top().right().padTop(Utils.CVal.percentHeight(0.048f, image)).padRight(Utils.CVal.percentWidth(0.073f, image)).width(Utils.CVal.percentWidth(0.351f, image)).height(Utils.CVal.percentHeight(0.075f, image));
        stack.add(subTable);

        //Timer over
        m_labelTimerOver.setWrap(false, 0.4f);
        subTable = new Table();
        subTable.add(m_labelTimerOver).grow().top().right().padTop(Utils.CVal.percentHeight(0.048f, image)).padRight(Utils.CVal.percentWidth(0.073f, image)).width(Utils.CVal.percentWidth(0.351f, image)).height(Utils.CVal.percentHeight(0.075f, image));
        stack.add(subTable);
        // Hidden at build time. initContent then applies the real state through setLastChance.
        m_labelTimerOver.setVisible(false);

        //Airdrop
        text = new UiLabel("x" + (item == Const.OfferType.StarterPack ? Const.StarterPackOfferAirdrop : Const.StarterPack1OfferAirdrop), Const.textColor);
        text.setWrap(false, 0.4f);
        subTable = new Table();
        subTable.add(text).grow().bottom().left().padBottom(Utils.CVal.percentHeight(0.03f, image)).padLeft(Utils.CVal.percentWidth(0.124f, image)).width(Utils.CVal.percentWidth(0.171f, image)).height(Utils.CVal.percentHeight(0.07f, image));
        stack.add(subTable);

        //Skill
        String strSkillInfo = String.format(Locale.ENGLISH, TR.get(Customization.TRKey.StrStarterPackSkill), tap);
        UiLabel textSkillInfo = new UiLabel(strSkillInfo, Const.textColor);
        textSkillInfo.setWrap(false, 0.3f);
        textSkillInfo.setFontAutoSize(true);
        subTable = new Table();
        subTable.add(textSkillInfo).grow().bottom().left().padLeft(Utils.CVal.percentWidth(0.3982f, image)).padBottom(Utils.CVal.percentHeight(0.0318f, image)).width(Utils.CVal.percentWidth(0.235f, image)).height(Utils.CVal.percentHeight(0.0684f, image));
        stack.add(subTable);

        //No forced ads
        //Fast production
        text = new UiLabel(TR.get(item == Const.OfferType.StarterPack ? Customization.TRKey.StrStarterPackNoForcedAds : Customization.TRKey.StrStarterPackFastProduction), Const.textColor);
        subTable = new Table();
        // StarterPack shows a one-line text with the font auto-sized. StarterPack1 wraps its text
        // at a fixed font in a box 1.5 times as tall: 0.0684 * 1.5 = 0.1026 of the image height.
        if(item == Const.OfferType.StarterPack)
        {
            text.setWrap(false, 0.3f);
            text.setFontAutoSize(true);
            subTable.add(text).grow().bottom().right().padBottom(Utils.CVal.percentHeight(0.0318f, image)).padRight(Utils.CVal.percentWidth(0.0647f, image)).width(Utils.CVal.percentWidth(0.235f, image)).height(Utils.CVal.percentHeight(0.0684f, image));
        }
        else
        {
            text.setWrap(true, 0.2f);
            text.setFontAutoSize(false);

            subTable.add(text).grow().bottom().right().padBottom(Utils.CVal.percentHeight(0.0318f, image)).padRight(Utils.CVal.percentWidth(0.0647f, image)).width(Utils.CVal.percentWidth(0.235f, image)).height(Utils.CVal.percentHeight(0.0684f * 1.5f, image));
        }
        stack.add(subTable);

        //////////////////////////////////////////
        createLastChanse(stack, image, 0.28f);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    private void createPremiumPack(Table table, Image bg)
    {
        //Image
        Stack stack = new Stack();

        Image image = new Image(Customization.getAtlas("static_ui").findRegion("ui_offer_premium_pack"));
        image.setScaling(Scaling.fit);
        stack.add(image);

        // Same sizing as the other layouts: the art cell comes from its ratio to the window
        // background, and the overlays are fractions of the art.
        Vector2 size = Utils.sizeRate(image, bg);
        table.add(stack).grow().width(Utils.CVal.percentWidth(size.x, bg)).height(Utils.CVal.percentHeight(size.y, bg));

        //Timer
        m_labelTimer.setWrap(false, 0.4f);
        // The timer box here is 33.6% of the image wide and 4.7% tall, inset 9.3% from the right.
        Table subTable = new Table();
        subTable.add(m_labelTimer).grow().top().right().padTop(Utils.CVal.percentHeight(0.04f, image)).padRight(Utils.CVal.percentWidth(0.093f, image)).width(Utils.CVal.percentWidth(0.336f, image)).height(Utils.CVal.percentHeight(0.047f, image));
        stack.add(subTable);

        //Timer over
        m_labelTimerOver.setWrap(false, 0.4f);
        subTable = new Table();
        subTable.add(m_labelTimerOver).grow().top().right().padTop(Utils.CVal.percentHeight(0.04f, image)).padRight(Utils.CVal.percentWidth(0.093f, image)).width(Utils.CVal.percentWidth(0.336f, image)).height(Utils.CVal.percentHeight(0.047f, image));
        stack.add(subTable);
        m_labelTimerOver.setVisible(false);

        //X500%
        UiLabel text = new UiLabel("x500%", Const.textTitleColor);
        text.setWrap(false, 0.6f);
        subTable = new Table();
        subTable.add(text).grow().top().left().padTop(Utils.CVal.percentHeight(0.0875f, image)).width(Utils.CVal.percentWidth(0.422f, image)).height(Utils.CVal.percentHeight(0.0946f, image));
        stack.add(subTable);

        //Epic
        text = new UiLabel(TR.get(Customization.TRKey.StrEpic), Const.textColor);
        text.setWrap(false, 0.6f);
        text.setFontAutoSize(true);
        subTable = new Table();
        subTable.add(text).grow().top().right().padTop(Utils.CVal.percentHeight(0.2109f, image)).padRight(Utils.CVal.percentWidth(0.433f, image)).width(Utils.CVal.percentWidth(0.2031f, image)).height(Utils.CVal.percentHeight(0.0454f, image));
        stack.add(subTable);

        //Character name
        text = new UiLabel(TR.get(Customization.TRKey.StrCharacterName_92).replace('\n', ' '), Const.textColor);
        text.setWrap(false, 0.6f);
        text.setFontAutoSize(true);
        subTable = new Table();
        subTable.add(text).grow().top().right().padTop(Utils.CVal.percentHeight(0.2314f, image)).padRight(Utils.CVal.percentWidth(0.1594f, image)).width(Utils.CVal.percentWidth(0.2616f, image)).height(Utils.CVal.percentHeight(0.054f, image));
        stack.add(subTable);

        //Character skill
        text = new UiLabel(TR.get(Customization.TRKey.StrCharacterSkill_92), Const.textColor);
        text.setWrap(true, 0.3f);
        subTable = new Table();
        subTable.add(text).grow().top().right().padTop(Utils.CVal.percentHeight(0.3194f, image)).padRight(Utils.CVal.percentWidth(0.2347f, image)).width(Utils.CVal.percentWidth(0.3058f, image)).height(Utils.CVal.percentHeight(0.0497f, image));
        stack.add(subTable);

        //Collect rewards
        text = new UiLabel(TR.get(Customization.TRKey.StrPremiumPackCollect), Const.textColor);
        text.setWrap(false, 0.6f);
        text.setFontAutoSize(true);
        subTable = new Table();
        subTable.add(text).grow().top().padTop(Utils.CVal.percentHeight(0.4218f, image)).width(Utils.CVal.percentWidth(0.7795f, image)).height(Utils.CVal.percentHeight(0.054f, image));
        stack.add(subTable);

        //Resource amounts: every day on the left, right now on the right
        Vector2[] atPos =
        {
            new Vector2(0.1535f, 0.4117f),
            new Vector2(0.3200f, 0.4117f),
            new Vector2(0.1535f, 0.2993f),
            new Vector2(0.3200f, 0.2993f),
            new Vector2(0.5597f, 0.4117f),
            new Vector2(0.7275f, 0.4117f),
            new Vector2(0.5597f, 0.2993f),
            new Vector2(0.7275f, 0.2993f),
        };

        // index always equals i, so it runs 0 to 7, and the default branch of the switch below is
        // never reached.
        int index = 0;
        for(int i = 0; i < atPos.length; i++)
        {
            Vector2 pos = atPos[i];

            String strRes;
            // Indices 0 to 3 use the every-day constants and 4 to 7 the now constants. The first
            // slot of each group, 0 and 4, shows the food amount and the other three show the
            // shared resource amount.
            switch(index)
            {
                case 0: strRes = String.format(Locale.ENGLISH, "%d", Const.PremiumPackOfferResourceFoodEveryDay); break;
                case 1:
                case 2:
                case 3: strRes = String.format(Locale.ENGLISH, "%d", Const.PremiumPackOfferResourceEveryDay); break;
                case 4: strRes = String.format(Locale.ENGLISH, "%d", Const.PremiumPackOfferResourceFoodNow); break;
                case 5:
                case 6:
                case 7: strRes = String.format(Locale.ENGLISH, "%d", Const.PremiumPackOfferResourceNow); break;
                default: throw new IllegalStateException("Unexpected value: " + index);
            }
            index++;

            UiLabel textRes = new UiLabel(strRes, Const.textColor);
            textRes.setWrap(false, 0.6f);
            textRes.setFontAutoSize(true);
            Table subTableRes = new Table();
            // Anchored bottom-left, so pos.x is the left inset and pos.y the bottom inset. This
            // gives a 2x2 grid per group, with rows at 41.17% and 29.93% from the bottom.
            subTableRes.add(textRes).grow().bottom().left().padBottom(Utils.CVal.percentHeight(pos.y, image)).padLeft(Utils.CVal.percentWidth(pos.x, image)).width(Utils.CVal.percentWidth(0.126f, image)).height(Utils.CVal.percentHeight(0.0353f, image));
            stack.add(subTableRes);
        }

        //Right now
        text = new UiLabel(TR.get(Customization.TRKey.StrPremiumPackRightNow), Const.textColor);
        text.setWrap(false, 0.6f);
        subTable = new Table();
        subTable.add(text).grow().bottom().left().padBottom(Utils.CVal.percentHeight(0.2496f, image)).padLeft(Utils.CVal.percentWidth(0.1397f, image)).width(Utils.CVal.percentWidth(0.3243f, image)).height(Utils.CVal.percentHeight(0.0435f, image));
        stack.add(subTable);

        //Every day
        text = new UiLabel(TR.get(Customization.TRKey.StrPremiumPackEveryDay), Const.textColor);
        text.setWrap(false, 0.6f);
        subTable = new Table();
        // Anchored bottom-right, mirroring the "Right now" label at nearly the same inset from the
        // other side.
        subTable.add(text).grow().bottom().right().padBottom(Utils.CVal.percentHeight(0.2496f, image)).padRight(Utils.CVal.percentWidth(0.1362f, image)).width(Utils.CVal.percentWidth(0.3243f, image)).height(Utils.CVal.percentHeight(0.0435f, image));
        stack.add(subTable);

        //All production
        String strAD = String.format(Locale.ENGLISH, TR.get(Customization.TRKey.StrPremiumPackAllProduction), Const.PremiumPackOfferProductionAll);
        text = new UiLabel(strAD, Const.textColor);
        text.setWrap(true, 0.23f);
        subTable = new Table();
        subTable.add(text).grow().bottom().left().padLeft(Utils.CVal.percentWidth(0.0836f, image)).padBottom(Utils.CVal.percentHeight(0.0243f, image)).width(Utils.CVal.percentWidth(0.2467f, image)).height(Utils.CVal.percentHeight(0.0621f, image));
        stack.add(subTable);

        //Fish production
        String strFish = String.format(Locale.ENGLISH, TR.get(Customization.TRKey.StrPremiumPackFishProduction), Const.PremiumPackOfferProductionFish);
        text = new UiLabel(strFish, Const.textColor);
        text.setWrap(true, 0.23f);
        subTable = new Table();
        // With no left or right pad, this label is centred between the all-production text on the
        // left and the no-ads text on the right.
        subTable.add(text).grow().bottom().padBottom(Utils.CVal.percentHeight(0.0243f, image)).width(Utils.CVal.percentWidth(0.2467f, image)).height(Utils.CVal.percentHeight(0.0621f, image));
        stack.add(subTable);

        //No ads
        text = new UiLabel(TR.get(Customization.TRKey.StrPremiumPackRewardNoAds), Const.textColor);
        text.setWrap(true, 0.15f);
        subTable = new Table();
        subTable.add(text).grow().bottom().right().padRight(Utils.CVal.percentWidth(0.077f, image)).padBottom(Utils.CVal.percentHeight(0.0243f, image)).width(Utils.CVal.percentWidth(0.2467f, image)).height(Utils.CVal.percentHeight(0.0621f, image));
        stack.add(subTable);

        //////////////////////////////////////////
        createLastChanse(stack, image, 0.24f);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    private void createMetalOffer(Table table, Image bg, Const.OfferType item)
    {
        //Image and layout
        Stack stack = new Stack();

        // MetalOffer and MetalOffer1 share this layout and differ only in the art region.
        Image image = new Image(Customization.getAtlas("static_ui").findRegion(item == Const.OfferType.MetalOffer ? "ui_offer_character_details" : "ui_offer_character_details1"));
        image.setScaling(Scaling.fit);
        stack.add(image);

        Vector2 size = Utils.sizeRate(image, bg);
        table.add(stack).grow().width(Utils.CVal.percentWidth(size.x, bg)).height(Utils.CVal.percentHeight(size.y, bg));

        //Timer
        m_labelTimer.setWrap(false, 0.4f);
        Table subTable = new Table();
        subTable.add(m_labelTimer).grow().top().right().padTop(Utils.CVal.percentHeight(0.072f, image)).padRight(Utils.CVal.percentWidth(0.098f, image)).width(Utils.CVal.percentWidth(0.331f, image)).height(Utils.CVal.percentHeight(0.084f, image));
        stack.add(subTable);

        //Timer over
        m_labelTimerOver.setWrap(false, 0.4f);
        subTable = new Table();
        subTable.add(m_labelTimerOver).grow().top().right().padTop(Utils.CVal.percentHeight(0.072f, image)).padRight(Utils.CVal.percentWidth(0.098f, image)).width(Utils.CVal.percentWidth(0.331f, image)).height(Utils.CVal.percentHeight(0.084f, image));
        stack.add(subTable);
        m_labelTimerOver.setVisible(false);

        //x1500%
        UiLabel text = new UiLabel("x1500%", Const.textTitleColor);
        text.setWrap(false, 0.6f);
        subTable = new Table();
        // The headline box is 38.5% wide and 16.6% tall, placed 15.5% down.
        subTable.add(text).grow().top().left().padTop(Utils.CVal.percentHeight(0.155f, image)).width(Utils.CVal.percentWidth(0.385f, image)).height(Utils.CVal.percentHeight(0.166f, image));
        stack.add(subTable);

        //Faster
        text = new UiLabel(TR.get(Customization.TRKey.StrDetailCharacterFaster), Const.textColor);
        text.setWrap(true, 0.5f);
        text.setFontAutoSize(true);
        subTable = new Table();
        subTable.add(text).grow().top().right().padTop(Utils.CVal.percentHeight(0.2284f, image)).padRight(Utils.CVal.percentWidth(0.0202f, image)).width(Utils.CVal.percentWidth(0.4645f, image)).height(Utils.CVal.percentHeight(0.0946f, image));
        stack.add(subTable);

        //Legendary
        text = new UiLabel(TR.get(Customization.TRKey.StrLegendary), Const.textColor);
        text.setWrap(false, 0.5f);
        text.setFontAutoSize(true);
        subTable = new Table();
        subTable.add(text).grow().bottom().left().padBottom(Utils.CVal.percentHeight(0.1722f, image)).padLeft(Utils.CVal.percentWidth(0.2933f, image)).width(Utils.CVal.percentWidth(0.2021f, image)).height(Utils.CVal.percentHeight(0.0818f, image));
        stack.add(subTable);

        //Character skill
        text = new UiLabel(TR.get(Customization.TRKey.StrCharacterSkill_93), Const.textColor);
        text.setWrap(true, 0.25f);
        subTable = new Table();
        subTable.add(text).grow().bottom().left().padBottom(Utils.CVal.percentHeight(0.0443f, image)).padLeft(Utils.CVal.percentWidth(0.1991f, image)).width(Utils.CVal.percentWidth(0.2784f, image)).height(Utils.CVal.percentHeight(0.1219f, image));
        stack.add(subTable);

        //Airdrop
        text = new UiLabel("x" + Const.MetalOfferOfferAirdrop, Const.textColor);
        text.setWrap(false, 0.6f);
        text.setFontAutoSize(true);
        subTable = new Table();
        subTable.add(text).grow().bottom().right().padBottom(Utils.CVal.percentHeight(0.0434f, image)).padRight(Utils.CVal.percentWidth(0.1079f, image)).width(Utils.CVal.percentWidth(0.1651f, image)).height(Utils.CVal.percentHeight(0.0843f, image));
        stack.add(subTable);

        //////////////////////////////////////////
        createLastChanse(stack, image, 0.0f);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    private void createNoAdsOffer(Table table, Image bg)
    {
        //Image and layout
        Stack stack = new Stack();

        // This layout has no timer labels and no last-chance badge, so setOffer and setLastChance
        // change only detached actors while it is shown.
        Image image = new Image(Customization.getAtlas("static_ui").findRegion("ui_offer_ads2"));
        image.setScaling(Scaling.fit);
        stack.add(image);

        Vector2 size = Utils.sizeRate(image, bg);
        table.add(stack).grow().width(Utils.CVal.percentWidth(size.x, bg)).height(Utils.CVal.percentHeight(size.y, bg));

        //No forced ads
        UiLabel text = new UiLabel(TR.get(Customization.TRKey.StrNoAdsForcedDescr), Const.textColor);
        text.setWrap(true, 0.3f);
        Table subTable = new Table();
        subTable.add(text).grow().top().padTop(Utils.CVal.percentHeight(0.02f, image)).width(Utils.CVal.percentWidth(0.9f, image)).height(Utils.CVal.percentHeight(0.2f, image));
        stack.add(subTable);

        //Second description
        text = new UiLabel(TR.get(Customization.TRKey.StrNoAdsForcedDescr2), Const.textColor);
        text.setWrap(false, 0.7f);
        text.setFontAutoSize(true);
        subTable = new Table();
        // Placed 90% down the art, so this line sits near its bottom edge.
        subTable.add(text).grow().top().padTop(Utils.CVal.percentHeight(0.9f, image)).width(Utils.CVal.percentWidth(0.95f, image)).height(Utils.CVal.percentHeight(0.07f, image));
        stack.add(subTable);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    private void createBuildOffer(Table table, Image bg, Const.OfferType item)
    {
        //Image and layout
        Stack stack = new Stack();

        // BuildOffer and BuildOffer1 share this layout and differ in art, headline and the four
        // reward texts.
        Image image = new Image(Customization.getAtlas("static_ui").findRegion(item == Const.OfferType.BuildOffer ? "ui_offer_unique_building" : "ui_offer_unique_building1"));
        image.setScaling(Scaling.fit);
        stack.add(image);

        Vector2 size = Utils.sizeRate(image, bg);
        table.add(stack).grow().width(Utils.CVal.percentWidth(size.x, bg)).height(Utils.CVal.percentHeight(size.y, bg));

        //Timer
        m_labelTimer.setWrap(false, 0.4f);
        Table subTable = new Table();
        subTable.add(m_labelTimer).grow().top().right().padTop(Utils.CVal.percentHeight(0.04f, image)).padRight(Utils.CVal.percentWidth(0.093f, image)).width(Utils.CVal.percentWidth(0.336f, image)).height(Utils.CVal.percentHeight(0.047f, image));
        stack.add(subTable);

        //Timer over
        m_labelTimerOver.setWrap(false, 0.4f);
        subTable = new Table();
        subTable.add(m_labelTimerOver).grow().top().right().padTop(Utils.CVal.percentHeight(0.04f, image)).padRight(Utils.CVal.percentWidth(0.093f, image)).width(Utils.CVal.percentWidth(0.336f, image)).height(Utils.CVal.percentHeight(0.047f, image));
        stack.add(subTable);
        m_labelTimerOver.setVisible(false);

        //x1000% / x1500%
        UiLabel text = new UiLabel(item == Const.OfferType.BuildOffer ? "x1000%" : "x1500%", Const.textTitleColor);
        text.setWrap(false, 0.6f);
        subTable = new Table();
        subTable.add(text).grow().top().left().padTop(Utils.CVal.percentHeight(0.0875f, image)).width(Utils.CVal.percentWidth(0.422f, image)).height(Utils.CVal.percentHeight(0.0927f, image));
        stack.add(subTable);

        //First description
        text = new UiLabel(TR.get(Customization.TRKey.StrBuildOfferDescr1), Const.textColor);
        text.setWrap(false, 0.5f);
        text.setFontAutoSize(true);
        subTable = new Table();
        subTable.add(text).grow().top().right().padTop(Utils.CVal.percentHeight(0.1286f, image)).padRight(Utils.CVal.percentWidth(0.0333f, image)).width(Utils.CVal.percentWidth(0.4031f, image)).height(Utils.CVal.percentHeight(0.0411f, image));
        stack.add(subTable);

        //Second description
        text = new UiLabel(TR.get(Customization.TRKey.StrBuildOfferDescr2), Const.textColor);
        text.setWrap(false, 0.5f);
        text.setFontAutoSize(true);
        subTable = new Table();
        subTable.add(text).grow().top().padTop(Utils.CVal.percentHeight(0.2013f, image)).width(Utils.CVal.percentWidth(0.4651f, image)).height(Utils.CVal.percentHeight(0.0530f, image));
        stack.add(subTable);

        //Third description
        text = new UiLabel(TR.get(Customization.TRKey.StrBuildOfferDescr3), Const.textColor);
        text.setWrap(false, 0.28f);
        subTable = new Table();
        // Wrapped into a box 61.35% of the image wide, placed just past mid-height.
        subTable.add(text).grow().top().padTop(Utils.CVal.percentHeight(0.5504f, image)).width(Utils.CVal.percentWidth(0.6135f, image)).height(Utils.CVal.percentHeight(0.0698f, image));
        stack.add(subTable);

        //Rewards
        Vector2[] atPos =
        {
            new Vector2(0.2874f, 0.2319f),
            new Vector2(0.2874f, 0.0492f),
            new Vector2(0.7346f, 0.2319f),
            new Vector2(0.7346f, 0.0492f),
        };

        String[] strRes =
        {
            TR.get(Customization.TRKey.StrBuildOfferReward1),
            TR.get(Customization.TRKey.StrBuildOfferReward2),
            TR.get(Customization.TRKey.StrBuildOfferReward3),
            TR.get(Customization.TRKey.StrBuildOfferReward4),
        };

        // The BuildOffer1 texts replace the array entries in place, so the loop below needs no
        // type check.
        if(item == Const.OfferType.BuildOffer1)
        {
            strRes[0] = TR.get(Customization.TRKey.StrBuildOfferReward11);
            strRes[1] = TR.get(Customization.TRKey.StrBuildOfferReward12);
            strRes[2] = TR.get(Customization.TRKey.StrBuildOfferReward13);
            strRes[3] = TR.get(Customization.TRKey.StrBuildOfferReward14);
        }

        int index = 0;
        for(int i = 0; i < atPos.length; i++)
        {
            Vector2 pos = atPos[i];
            // index advances together with i, so each slot takes the matching entry of strRes.
            UiLabel textRes = new UiLabel(strRes[index++], Const.textColor);
            textRes.setWrap(true, 0.15f);
            Table subTableRes = new Table();
            subTableRes.add(textRes).grow().bottom().left().padBottom(Utils.CVal.percentHeight(pos.y, image)).padLeft(Utils.CVal.percentWidth(pos.x, image)).width(Utils.CVal.percentWidth(0.1926f, image)).height(Utils.CVal.percentHeight(0.1056f, image));
            stack.add(subTableRes);
        }

        //////////////////////////////////////////
        createLastChanse(stack, image, 0.0f);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    private void createX2ProductionOffer(Table table, Image bg, Const.OfferType item)
    {
        //Image and layout
        Stack stack = new Stack();

        // X2ProductionOffer and X2ProductionOffer1 share this layout and differ in art, headline,
        // speed factor and reward amounts.
        Image image = new Image(Customization.getAtlas("static_ui").findRegion(item == Const.OfferType.X2ProductionOffer ? "ui_offer_x2_speed_production" : "ui_offer_x2_speed_production1"));
        image.setScaling(Scaling.fit);
        stack.add(image);

        Vector2 size = Utils.sizeRate(image, bg);
        table.add(stack).grow().width(Utils.CVal.percentWidth(size.x, bg)).height(Utils.CVal.percentHeight(size.y, bg));

        //Timer
        m_labelTimer.setWrap(false, 0.4f);
        Table subTable = new Table();
        subTable.add(m_labelTimer).grow().top().right().padTop(Utils.CVal.percentHeight(0.048f, image)).padRight(Utils.CVal.percentWidth(0.093f, image)).width(Utils.CVal.percentWidth(0.336f, image)).height(Utils.CVal.percentHeight(0.057f, image));
        stack.add(subTable);

        //Timer over
        m_labelTimerOver.setWrap(false, 0.4f);
        subTable = new Table();
        subTable.add(m_labelTimerOver).grow().top().right().padTop(Utils.CVal.percentHeight(0.048f, image)).padRight(Utils.CVal.percentWidth(0.093f, image)).width(Utils.CVal.percentWidth(0.336f, image)).height(Utils.CVal.percentHeight(0.057f, image));
        stack.add(subTable);
        m_labelTimerOver.setVisible(false);

        //x500%
        UiLabel text = new UiLabel(item == Const.OfferType.X2ProductionOffer ? "x500%" : "x1000%", Const.textTitleColor);
        text.setWrap(false, 0.6f);
        subTable = new Table();
        subTable.add(text).grow().top().left().padTop(Utils.CVal.percentHeight(0.1065f, image)).width(Utils.CVal.percentWidth(0.422f, image)).height(Utils.CVal.percentHeight(0.1124f, image));
        stack.add(subTable);

        //Speed multiplier
        int value = item == Const.OfferType.X2ProductionOffer ? 2 : 5;
        String strSpeed = String.format(Locale.ENGLISH, TR.get(Customization.TRKey.StrX2ProductionOfferDescr1), value);
        text = new UiLabel(strSpeed, Const.textColor);
        text.setWrap(false, 0.5f);
        text.setFontAutoSize(true);
        subTable = new Table();
        subTable.add(text).grow().top().padTop(Utils.CVal.percentHeight(0.2492f, image)).padLeft(Utils.CVal.percentWidth(0.0130f, image)).width(Utils.CVal.percentWidth(0.5388f, image)).height(Utils.CVal.percentHeight(0.0698f, image));
        stack.add(subTable);

        //Production of all resources
        strSpeed = String.format(Locale.ENGLISH, TR.get(Customization.TRKey.StrX2ProductionOfferDescr2), value);
        text = new UiLabel(strSpeed, Const.textColor);
        text.setWrap(false, 0.6f);
        text.setFontAutoSize(true);
        subTable = new Table();
        subTable.add(text).grow().top().padTop(Utils.CVal.percentHeight(0.6878f, image)).padLeft(Utils.CVal.percentWidth(0.0130f, image)).width(Utils.CVal.percentWidth(0.5824f, image)).height(Utils.CVal.percentHeight(0.0454f, image));
        stack.add(subTable);

        //Extra rewards
        text = new UiLabel(TR.get(Customization.TRKey.StrExtraRewards), Const.textColor);
        text.setWrap(false, 0.5f);
        subTable = new Table();
        subTable.add(text).grow().top().padTop(Utils.CVal.percentHeight(0.7577f, image)).padLeft(Utils.CVal.percentWidth(0.0130f, image)).width(Utils.CVal.percentWidth(0.3793f, image)).height(Utils.CVal.percentHeight(0.0547f, image));
        stack.add(subTable);

        //Resource amounts, food first
        Vector2[] atPos =
        {
            new Vector2(0.1929f, 0.0483f),
            new Vector2(0.3596f, 0.0483f),
            new Vector2(0.5298f, 0.0483f),
            new Vector2(0.6947f, 0.0483f),
        };

        for(int i = 0; i < atPos.length; i++)
        {
            Vector2 pos = atPos[i];
            // This compares references, and each array entry is a separate Vector2, so only the
            // first slot takes the food constant even if coordinates repeat.
            int res = pos == atPos[0] ? Const.X2ProductionOfferResourceFoodNow : Const.X2ProductionOfferResourceNow;

            if(item != Const.OfferType.X2ProductionOffer)
            {
                // The doubled amounts belong to X2ProductionOffer1: a constant of 100 would show
                // as 200.
                res *= 2;
            }

            String strRes = String.format(Locale.ENGLISH, "%d", res);
            UiLabel textRes = new UiLabel(strRes, Const.textColor);
            textRes.setWrap(true, 0.6f);
            Table subTableRes = new Table();
            subTableRes.add(textRes).grow().bottom().left().padBottom(Utils.CVal.percentHeight(pos.y, image)).padLeft(Utils.CVal.percentWidth(pos.x, image)).width(Utils.CVal.percentWidth(0.12f, image)).height(Utils.CVal.percentHeight(0.04f, image));
            stack.add(subTableRes);
        }

        //////////////////////////////////////////
        createLastChanse(stack, image, 0.0f);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    private void createRvOff(Table table, Image bg)
    {
        //Image and layout
        Stack stack = new Stack();

        // All thirteen Rv types share this background and description text and differ only in the
        // icon. No last-chance badge or timer is placed here.
        Image image = new Image(Customization.getAtlas("static_ui").findRegion("ui_roulette_character_bg"));
        image.setScaling(Scaling.fit);
        stack.add(image);

        Vector2 size = Utils.sizeRate(image, bg);
        table.add(stack).grow().width(Utils.CVal.percentWidth(size.x, bg)).height(Utils.CVal.percentHeight(size.y, bg));

        //Reward icon
        Table iconTable = new Table();
        // The icon table is stacked above the background, and its icon and description become two
        // rows.
        stack.add(iconTable);

        Image icon;
        String imgName;
        switch(m_offerType)
        {
            case RvPlane:
                imgName = "ui_offer_icon_reward_plane";
                break;
            case RvCow:
                imgName = "ui_offer_icon_reward_cow";
                break;
            case RvX2Speed:
                imgName = "ui_offer_icon_reward_boost";
                break;
            case RvExtraWorker:
                imgName = "ui_offer_icon_extra_worker_character";
                break;
            case RvInvite:
                imgName = "ui_offer_icon_reward_invite";
                break;
            case RvSkill:
                imgName = "ui_button_upgrade2";
                break;
            case RvAirdrop:
                imgName = "ui_cargo_ad";
                break;
            case RvRoulette:
                imgName = "ui_offer_icon_reward_roulette";
                break;
            case Rv5Invite:
                imgName = "ui_offer_icon_reward_invite5";
                break;
            case RvFastProduction:
                imgName = "ui_offer_icon_reward_production";
                break;
            case RvFastBuild:
                imgName = "ui_offer_icon_reward_craft";
                break;
            case RvCapacityStorage:
                imgName = "ui_offer_icon_reward_capacity_storage";
                break;
            case RvFullStorage:
                imgName = "ui_offer_icon_reward_full_storage";
                break;
            default:
                // Only reachable if m_offerType is not an Rv type. initContent calls this method
                // for Rv types alone.
                throw new IllegalStateException("Unexpected value: " + m_offerType);
        }

        icon = new Image(Customization.getAtlas("static_ui").findRegion(imgName));
        // The icon is sized relative to the background art, not the window, and no scaling mode is
        // set on it.
        Vector2 sizeIcon = Utils.sizeRate(icon, image);
        iconTable.add(icon).grow().bottom().width(Utils.CVal.percentWidth(sizeIcon.x, image)).height(Utils.CVal.percentHeight(sizeIcon.y, image));

        //Description
        iconTable.row();
        UiLabel text = new UiLabel(TR.get(Customization.TRKey.StrRvOfferDescr), Const.textColor);
        text.setWrap(true, 0.25f);
        iconTable.add(text).grow().width(Utils.CVal.percentWidth(0.9f, image)).height(Utils.CVal.percentHeight(0.33f, image));
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    private void createExtraSlotOffer(Table table, Image bg)
    {
        //Image and layout
        Stack stack = new Stack();

        // This layout has the same structure as the passive-income one, plus timer labels and a
        // last-chance badge.
        Image image = new Image(Customization.getAtlas("static_ui").findRegion("ui_offer_extra_slot"));
        image.setScaling(Scaling.fit);
        stack.add(image);

        Vector2 size = Utils.sizeRate(image, bg);
        table.add(stack).grow().width(Utils.CVal.percentWidth(size.x, bg)).height(Utils.CVal.percentHeight(size.y, bg));

        //Timer
        m_labelTimer.setWrap(false, 0.4f);
        Table subTable = new Table();
        subTable.add(m_labelTimer).grow().top().right().padTop(Utils.CVal.percentHeight(0.04f, image)).padRight(Utils.CVal.percentWidth(0.1f, image)).width(Utils.CVal.percentWidth(0.329f, image)).height(Utils.CVal.percentHeight(0.045f, image));
        stack.add(subTable);

        //Timer over
        m_labelTimerOver.setWrap(false, 0.4f);
        subTable = new Table();
        subTable.add(m_labelTimerOver).grow().top().right().padTop(Utils.CVal.percentHeight(0.04f, image)).padRight(Utils.CVal.percentWidth(0.1f, image)).width(Utils.CVal.percentWidth(0.329f, image)).height(Utils.CVal.percentHeight(0.045f, image));
        stack.add(subTable);
        m_labelTimerOver.setVisible(false);

        //x500%
        UiLabel text = new UiLabel("x500%", Const.textTitleColor);
        text.setWrap(false, 0.6f);
        subTable = new Table();
        subTable.add(text).grow().top().left().padTop(Utils.CVal.percentHeight(0.0875f, image)).width(Utils.CVal.percentWidth(0.422f, image)).height(Utils.CVal.percentHeight(0.0946f, image));
        stack.add(subTable);

        //First description
        text = new UiLabel(TR.get(Customization.TRKey.StrExtraSlotOfferDescr1), Const.textColor);
        text.setWrap(false, 0.5f);
        text.setFontAutoSize(true);
        subTable = new Table();
        subTable.add(text).grow().top().padTop(Utils.CVal.percentHeight(0.2027f, image)).width(Utils.CVal.percentWidth(0.4727f, image)).height(Utils.CVal.percentHeight(0.0588f, image));
        stack.add(subTable);

        //Second description
        text = new UiLabel(TR.get(Customization.TRKey.StrExtraSlotOfferDescr2), Const.textColor);
        text.setWrap(true, 0.25f);
        subTable = new Table();
        subTable.add(text).grow().top().left().padTop(Utils.CVal.percentHeight(0.6867f, image)).padLeft(Utils.CVal.percentWidth(0.3465f, image)).width(Utils.CVal.percentWidth(0.3791f, image)).height(Utils.CVal.percentHeight(0.0813f, image));
        stack.add(subTable);

        //Extra rewards
        text = new UiLabel(TR.get(Customization.TRKey.StrExtraRewards), Const.textColor);
        text.setWrap(false, 0.5f);
        subTable = new Table();
        subTable.add(text).grow().top().padTop(Utils.CVal.percentHeight(0.7996f, image)).width(Utils.CVal.percentWidth(0.3809f, image)).height(Utils.CVal.percentHeight(0.0468f, image));
        stack.add(subTable);

        //Resource amounts, food first
        Vector2[] atPos =
        {
            new Vector2(0.1929f, 0.0406f),
            new Vector2(0.3596f, 0.0406f),
            new Vector2(0.5298f, 0.0406f),
            new Vector2(0.6947f, 0.0406f),
        };

        for(int i = 0; i < atPos.length; i++)
        {
            Vector2 pos = atPos[i];
            // As in the other reward rows, only the first Vector2 object matches this identity
            // check, so slot 0 shows the food amount.
            int res = pos == atPos[0] ? Const.ExtraSlotOfferResourceFoodNow : Const.ExtraSlotOfferResourceNow;
            String strRes = String.format(Locale.ENGLISH, "%d", res);
            UiLabel textRes = new UiLabel(strRes, Const.textColor);
            textRes.setWrap(true, 0.6f);
            Table subTableRes = new Table();
            subTableRes.add(textRes).grow().bottom().left().padBottom(Utils.CVal.percentHeight(pos.y, image)).padLeft(Utils.CVal.percentWidth(pos.x, image)).width(Utils.CVal.percentWidth(0.116f, image)).height(Utils.CVal.percentHeight(0.0339f, image));
            stack.add(subTableRes);
        }

        //////////////////////////////////////////
        createLastChanse(stack, image, 0.0f);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    private void createPassiveIncomeOffer(Table table, Image bg)
    {
        //Image and layout
        Stack stack = new Stack();

        // This layout has no timer labels and no last-chance badge, so timer texts and last-chance
        // requests for it change only actors that are not in this window.
        Image image = new Image(Customization.getAtlas("static_ui").findRegion("ui_offer_passive_income"));
        image.setScaling(Scaling.fit);
        stack.add(image);

        Vector2 size = Utils.sizeRate(image, bg);
        table.add(stack).grow().width(Utils.CVal.percentWidth(size.x, bg)).height(Utils.CVal.percentHeight(size.y, bg));

        //x300%
        UiLabel text = new UiLabel("x300%", Const.textTitleColor);
        text.setWrap(false, 0.6f);
        Table subTable = new Table();
        subTable.add(text).grow().top().left().padTop(Utils.CVal.percentHeight(0.0875f, image)).width(Utils.CVal.percentWidth(0.422f, image)).height(Utils.CVal.percentHeight(0.0946f, image));
        stack.add(subTable);

        //First description
        text = new UiLabel(TR.get(Customization.TRKey.StrPassiveIncomeOfferDescr1), Const.textColor);
        text.setWrap(false, 0.5f);
        text.setFontAutoSize(true);
        subTable = new Table();
        subTable.add(text).grow().top().padTop(Utils.CVal.percentHeight(0.2037f, image)).width(Utils.CVal.percentWidth(0.6954f, image)).height(Utils.CVal.percentHeight(0.0588f, image));
        stack.add(subTable);

        //Second description
        text = new UiLabel(TR.get(Customization.TRKey.StrPassiveIncomeOfferDescr2), Const.textColor);
        text.setWrap(true, 0.23f);
        subTable = new Table();
        subTable.add(text).grow().top().left().padTop(Utils.CVal.percentHeight(0.6896f, image)).padLeft(Utils.CVal.percentWidth(0.2914f, image)).width(Utils.CVal.percentWidth(0.5894f, image)).height(Utils.CVal.percentHeight(0.0803f, image));
        stack.add(subTable);

        //Extra rewards
        text = new UiLabel(TR.get(Customization.TRKey.StrExtraRewards), Const.textColor);
        text.setWrap(false, 0.5f);
        subTable = new Table();
        subTable.add(text).grow().top().padTop(Utils.CVal.percentHeight(0.7996f, image)).width(Utils.CVal.percentWidth(0.3809f, image)).height(Utils.CVal.percentHeight(0.0468f, image));
        stack.add(subTable);

        //Resource amounts, food first
        Vector2[] atPos =
                {
                        new Vector2(0.1929f, 0.0406f),
                        new Vector2(0.3596f, 0.0406f),
                        new Vector2(0.5298f, 0.0406f),
                        new Vector2(0.6947f, 0.0406f),
                };

        for(int i = 0; i < atPos.length; i++)
        {
            Vector2 pos = atPos[i];
            // Slot 0 takes the food constant and the other three take the shared resource
            // constant.
            int res = pos == atPos[0] ? Const.PassiveIncomeOfferResourceFoodNow : Const.PassiveIncomeOfferResourceNow;
            String strRes = String.format(Locale.ENGLISH, "%d", res);
            UiLabel textRes = new UiLabel(strRes, Const.textColor);
            textRes.setWrap(true, 0.6f);
            Table subTableRes = new Table();
            subTableRes.add(textRes).grow().bottom().left().padBottom(Utils.CVal.percentHeight(pos.y, image)).padLeft(Utils.CVal.percentWidth(pos.x, image)).width(Utils.CVal.percentWidth(0.116f, image)).height(Utils.CVal.percentHeight(0.0339f, image));
            stack.add(subTableRes);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void butCloseClick()
    {
        // The base close handling runs first. The extra report follows only when the offer was
        // closed while in its last-chance state.
        super.butCloseClick();

        if(m_flagLastChance)
        {
            // The offer type goes to the callback as its ordinal in the first Variant. m_offerType
            // is non-null here because the window was built from it.
            m_callback.action(Customization.IdElement.EWindowOffer, Element.EventType.Click, new Variant(m_offerType.ordinal()), new Variant());
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    public void setItemPrice(Map<String, String> items)
    {
        // The offer built so far (at first the NoAdsForced of initUi) is built again with the prices,
        // keeping its last chance.
        m_priceItems = items;
        // Saved because m_offerType is nulled below. If nothing has been built yet, this is null,
        // and create(null) returns at its equality check, so only the prices are stored.
        Const.OfferType offerType = m_offerType;
        // initContent reapplies last chance only from m_lastChanceItems, so an active state is
        // queued here; otherwise the rebuild would turn it off.
        if(m_flagLastChance)
            m_lastChanceItems.add(offerType);
        // Nulling defeats the same-type early return in create, forcing a full rebuild so
        // createButton reads the new prices.
        m_offerType = null;
        // The stored trigger flag is passed back in, so a price update does not change isTrigger.
        create(offerType, m_isTrigger);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    public void setOffer(Const.OfferType offerType, String text)
    {
        // For the offer on screen, the label updates at once and the text is not stored in
        // m_timeItems. For any other type, the text waits in the map until that type is built.
        if(m_offerType == offerType)
        {
            setOffer(text);
            return;
        }

        m_timeItems.put(offerType, text);
    }

    //////////////////////////////////////////////////////////////////////////
    private void setOffer(String text)
    {
        // A null text means no timer, so the label is hidden and its old text is left alone.
        m_labelTimer.setVisible(text != null);

        if(text == null)
            return;

        m_labelTimer.setText(text);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    public void setLastChance(Const.OfferType offerType)
    {
        // This can only switch last chance on. Switching it off happens when initContent finds no
        // pending request for the type being built.
        if(m_offerType == offerType)
        {
            setLastChance(true);
            return;
        }

        // HashSet ignores duplicates, so repeated requests for one type still apply only once.
        m_lastChanceItems.add(offerType);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    private void setLastChance(boolean value)
    {
        m_flagLastChance = value;
        m_labelTimer.setVisible(!m_flagLastChance);
        m_labelTimerOver.setVisible(m_flagLastChance);
        m_tableLastChanse.setVisible(m_flagLastChance);
    }

    /////////////////////////////////////////////////////////////////////////////
    public Const.ShopType getShopType()
    {
        // m_offerType must be non-null, because a switch on a null enum throws
        // NullPointerException.
        switch(m_offerType)
        {
            case StarterPack: return Const.ShopType.StarterPack;
            case StarterPack1: return Const.ShopType.StarterPack1;
            // PremiumPack maps to its month product; the week product is chosen directly in
            // createTwoBuyButton.
            case PremiumPack: return Const.ShopType.PremiumPackMonth;
            case MetalOffer: return Const.ShopType.MetalOffer;
            case MetalOffer1: return Const.ShopType.MetalOffer1;
            case X2ProductionOffer: return Const.ShopType.X2ProductionOffer;
            case X2ProductionOffer1: return Const.ShopType.X2ProductionOffer1;
            case ExtraSlotOffer: return Const.ShopType.ExtraSlotOffer;
            case PassiveIncomeOffer: return Const.ShopType.PassiveIncomeOffer;
            case BuildOffer: return Const.ShopType.BuildOffer;
            case BuildOffer1: return Const.ShopType.BuildOffer1;
            case NoAdsForced: return Const.ShopType.AdsForced;
            case RvPlane: return Const.ShopType.RvPlane;
            case RvCow: return Const.ShopType.RvCow;
            case RvX2Speed: return Const.ShopType.RvX2Speed;
            case RvExtraWorker: return Const.ShopType.RvExtraWorker;
            case RvInvite: return Const.ShopType.RvInvite;
            case RvSkill: return Const.ShopType.RvSkill;
            case RvAirdrop: return Const.ShopType.RvAirdrop;
            case RvRoulette: return Const.ShopType.RvRoulette;
            case Rv5Invite: return Const.ShopType.Rv5Invite;
            case RvFastProduction: return Const.ShopType.RvFastProduction;
            case RvFastBuild: return Const.ShopType.RvFastBuild;
            case RvCapacityStorage: return Const.ShopType.RvCapacityStorage;
            case RvFullStorage: return Const.ShopType.RvFullStorage;
        }

        // Reached only for a type not listed above; createButton then sets the placeholder text
        // and returns a null name.
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    public boolean isTrigger()
    {
        // This is the flag passed to the most recent create or rebuild.
        return m_isTrigger;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    public boolean checkInterval(Const.OfferType offerType)
    {
        // Example key: the prefix followed by the offer type's string form. The Rv branch below
        // replaces it with a key shared by all Rv types.
        String offerLastTimeName = OFFER_LAST_VISIBLE_TIME + offerType;
        // Types not listed in the switch, such as StarterPack, keep an interval of 0, so they pass
        // whenever any time has elapsed since the stored time.
        long offerIntervalTime = 0;
        switch(offerType)
        {
            case NoAdsForced: offerIntervalTime = Const.NoAdsOfferTimeInterval; break;
            case StarterPack1: offerIntervalTime = Const.StarterPackOfferTimeInterval; break;
            case PremiumPack: offerIntervalTime = Const.PremiumPackOfferTimeInterval; break;
            case MetalOffer:
            case MetalOffer1: offerIntervalTime = Const.MetalOfferTimeInterval; break;
            case X2ProductionOffer:
            case X2ProductionOffer1: offerIntervalTime = Const.X2ProductionOfferTimeInterval; break;
            case ExtraSlotOffer: offerIntervalTime = Const.ExtraSlotOfferTimeInterval; break;
            // PassiveIncomeOffer always passes and never records a timestamp.
            case PassiveIncomeOffer: return true;
            case BuildOffer:
            case BuildOffer1: offerIntervalTime = Const.BuildOfferTimeInterval; break;
            case RvPlane:
            case RvCow:
            case RvX2Speed:
            case RvExtraWorker:
            case RvInvite:
            case RvSkill:
            case RvAirdrop:
            case RvRoulette:
            case Rv5Invite:
            case RvFastProduction:
            case RvFastBuild:
            case RvCapacityStorage:
            case RvFullStorage:
            {
                // All Rv types share one key and one interval, so showing any Rv offer restarts
                // the wait for all of them.
                offerLastTimeName = "OfferLastTimeRvNoAds";
                offerIntervalTime = Const.RvNoAdsOfferTimeInterval;
                break;
            }
        }

        // Current time in epoch milliseconds.
        long currTime = Calendar.getInstance().getTime().getTime();
        // 0 when no time has been stored yet, so the first check passes for any interval shorter
        // than the current epoch milliseconds.
        long prevTime = RemoteSettings.getLong(offerLastTimeName, 0L);

        // Intervals are in seconds, hence the * 1000. With 3600 s and a last show at t, a check at
        // t + 3,000,000 ms fails and one at t + 3,700,000 ms passes. The test is strict, so a
        // difference exactly equal to the interval fails.
        boolean isFit = (currTime - prevTime) > (offerIntervalTime * 1000);
        if(isFit)
        {
            // Only a passing check stores the time, so each successful check starts the next wait,
            // and failed checks leave the old timestamp in place.
            RemoteSettings.putLong(offerLastTimeName, currTime);
        }

        return isFit;
    }
}
