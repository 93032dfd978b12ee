/*
 * Drives a fixed, linear in-game tutorial as a state machine held in currentState, whose State
 * constants are declared in step order. update is polled repeatedly and turns each announce state
 * (ButBuild_1_*, Show*, But*) into its waiting counterpart, showing a translated hint and
 * reporting the step through getA().fbTutorial. The two event overloads advance the steps on UI
 * events and on game events. startBuilding, startUpgrade and butPress answer whether an action
 * fits the current step, and advance when it does. getState and setState(String) persist the state
 * as its ordinal plus '#', and restoring winds a half-finished step back so update replays its
 * hint.
 */
package org.valrevo.app.idlesurvival.game;

import static org.valrevo.app.Customization.IdState.SGame;
import static org.valrevo.app.Customization.TRKey.*;
import static org.valrevo.app.Customization.getA;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import org.valrevo.app.Customization;
import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.Customization.IdState;
import org.valrevo.app.idlesurvival.game.Const.AbilityType;
import org.valrevo.app.idlesurvival.game.Const.ObjType;
import org.valrevo.app.idlesurvival.ui.GameMenu;
import org.valrevo.app.idlesurvival.ui.UiTutorialMessage;
import org.valrevo.app.idlesurvival.ui.WindowAbility;
import org.valrevo.app.idlesurvival.ui.WindowAirdropChoice;
import org.valrevo.app.idlesurvival.ui.WindowCraftBuild;
import org.valrevo.app.idlesurvival.ui.WindowShop;
import org.valrevo.app.idlesurvival.ui.WindowWorkerControl;
import org.valrevo.utils.TR;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.Element.EventType;

public class GameTutorial {

    /**
     * Starts as NoneState, in which update and both event methods do nothing and the query methods
     * return their no-tutorial values (false from startBuilding and startUpgrade, true from
     * butPress); only setState(String) can start the tutorial, and setComplete ends it.
     */
    private State currentState = State.NoneState;

    //------------------------------------------------------------------------------------------
    private final WindowCraftBuild m_windowCraftBuild;
    /**
     * Windows that receive step-specific hints through their own showMessage methods; each is used
     * only for the steps that take place inside it.
     */
    private final WindowAbility m_windowAbility;
    private final WindowShop m_windowShop;
    private final WindowAirdropChoice m_windowAirdropChoice;
    private final WindowWorkerControl m_windowWorkerControl;
    private final GameMenu m_gameMenu;
    //------------------------------------------------------------------------------------------
    private final boolean m_handTutorial;           // отобразить красную ручку на карте

    /**
     * Read only by startBuilding at the workbench step and set through setButtonSpeedVisible.
     */
    private boolean m_buttonSpeedVisible;           // отображать кнопки для ускорения

    /**
     * Set only when the workbench build starts while m_buttonSpeedVisible is true; read and
     * cleared by speedUpIsFree, and also cleared when the workbench finishes.
     */
    private boolean m_flagSpeedUpFree;              // флаг бесплатного ускорения (1 раз)

    //=================================================================================
    public GameTutorial(GameMenu gameMenu,
                        WindowCraftBuild windowCraftBuild,
                        WindowAbility windowAbility,
                        WindowShop windowShop,
                        WindowAirdropChoice windowAirdropChoice,
                        WindowWorkerControl windowWorkerControl
    ) {
        m_windowCraftBuild = windowCraftBuild;
        m_windowAbility = windowAbility;
        m_windowShop = windowShop;
        m_windowAirdropChoice = windowAirdropChoice;
        m_windowWorkerControl = windowWorkerControl;
        m_gameMenu = gameMenu;
        // Always true here, so the axe step shows the map hand in startBuilding and removes it in
        // event(Event).
        m_handTutorial = true;

        m_buttonSpeedVisible = false;        // не показывать кнопку на старте

        m_flagSpeedUpFree = false;
    }

    //=================================================================================
    private void showMessage(String mes) {
        // No anchor element, so the message goes to the default position in the branch below, with
        // countTextToLine 5.
        showMessage(mes, null, false, 5);
    }

    //=================================================================================
    private void showMessage(String mes, IdElement idElement, boolean invertDirection) {
        // Anchored form that passes -1 as countTextToLine on to UiTutorialMessage.setMessage.
        showMessage(mes, idElement, invertDirection, -1);
    }

    //=================================================================================
    private void showMessage(String mes, IdElement idElement, boolean invertDirection, int countTextToLine) {
        // Fills in vert as true, so anchored hints sit above or below their element rather than
        // beside it.
        showMessage(mes, idElement, invertDirection, true, countTextToLine);
    }

    //=================================================================================
    private void showMessage(String mes, IdElement idElement, boolean invertDirection, boolean vert, int countTextToLine) {
        ((UiTutorialMessage) m_gameMenu.getElement(IdElement.ETutorialMessage).m_actor).setMessage(countTextToLine, mes, invertDirection);

        // With an anchor element, the message is placed next to that element's geometry. With
        // vert, it sits on rc's centre x, 0.07 above the top edge when invertDirection is set, otherwise 0.07
        // below the bottom edge. Without vert, it sits on rc's centre y, offset by half its own
        // width to the left or right. For example, rc at x 0.6 and 0.1 wide with a 0.4-wide
        // message gives x 0.4 with invertDirection, otherwise 0.9.
        if (idElement != null) {
            Rectangle rc = m_gameMenu.getElement(idElement).getGeometry();
            Element element = m_gameMenu.getElement(IdElement.ETutorialMessage);
            if (vert) {
                if (invertDirection)
                    element.setUserPos(new Vector2(rc.getCenter(new Vector2()).x, rc.getY() + rc.getHeight() + 0.07f));
                else
                    element.setUserPos(new Vector2(rc.getCenter(new Vector2()).x, rc.getY() - 0.07f));
            } else {
                float tutorialMesWidth = element.getGeometry().getWidth() * 0.5f;
                if (invertDirection)
                    element.setUserPos(new Vector2(rc.getX() - tutorialMesWidth, rc.getCenter(new Vector2()).y));
                else
                    element.setUserPos(new Vector2(rc.getX() + rc.getWidth() + tutorialMesWidth, rc.getCenter(new Vector2()).y));
            }
        } else {
            // Without an anchor, the message goes to the fixed point (0.5, 0.31), in the same
            // units as the element geometry used above.
            m_gameMenu
                    .getElement(IdElement.ETutorialMessage)
                    .setUserPos(new Vector2(0.5f, 0.31f));
        }

        // Shown only after the text and position are set, so the element appears already in place.
        m_gameMenu.showElement(IdElement.ETutorialMessage, IdState.SGame, 0, true);
    }

    //=================================================================================
    public void update(float delta) {
        // Each announce state switches to its waiting state before showing anything, so the hint
        // and the fbTutorial report fire once even though update runs repeatedly; states with no
        // case here are advanced only by the event and query methods.
        switch (currentState) {
            case ButBuild_1_Axe:
                currentState = State.ButBuild_2_Axe;
                Customization.TRKey strKey = StrTutorial_1;
                // The step number is the key's offset from StrTutorial_1 in TRKey's declaration
                // order plus one; for StrTutorial_1 itself this gives 0 + 1 = 1.
                int eventId = StrTutorial_1.ordinal() - StrTutorial_1.ordinal() + 1;
                getA().fbTutorial(eventId, strKey.name());
                showMessage(TR.get(strKey), IdElement.EButtonCraft, false);
                break;

            case ButBuild_1_WoodStorage:
                currentState = State.ButBuild_2_WoodStorage;
                strKey = StrTutorial_4;
                // Same offset-plus-one formula, so the reported number follows TRKey's declaration
                // order, not the digits in the key name.
                eventId = StrTutorial_4.ordinal() - StrTutorial_1.ordinal() + 1;
                getA().fbTutorial(eventId, strKey.name());
                showMessage(TR.get(strKey), IdElement.EButtonCraft, false);
                break;

            case ShowBring3Woods:
                // Waits until the wood view is visible; until then the state stays ShowBring3Woods
                // and this check repeats on every update.
                if (m_gameMenu.getElement(IdElement.EViewWood).isVisible()) {
                    currentState = State.WaitBring3Woods;
                    strKey = StrTutorial_6;
                    eventId = StrTutorial_6.ordinal() - StrTutorial_1.ordinal() + 1;
                    getA().fbTutorial(eventId, strKey.name());
                    showMessage(TR.get(strKey), IdElement.EViewWood, true);
                }
                break;

            case ButBuild_1_Workbench:
                currentState = State.ButBuild_2_Workbench;
                strKey = StrTutorial_7;
                eventId = StrTutorial_7.ordinal() - StrTutorial_1.ordinal() + 1;
                getA().fbTutorial(eventId, strKey.name());
                showMessage(TR.get(strKey), IdElement.EButtonCraft, false);
                break;

            case ButBuild_1_Tower:
                currentState = State.ButBuild_2_Tower;
                strKey = StrTutorial_9;
                eventId = StrTutorial_9.ordinal() - StrTutorial_1.ordinal() + 1;
                getA().fbTutorial(eventId, strKey.name());
                showMessage(TR.get(strKey), IdElement.EButtonCraft, false);
                break;

            case ShowMesNewSurvivor:
                currentState = State.WaitMesNewSurvivor;
                strKey = StrTutorial_11;
                eventId = StrTutorial_11.ordinal() - StrTutorial_1.ordinal() + 1;
                getA().fbTutorial(eventId, strKey.name());
                // Unanchored message at the default position; the step advances on a click through
                // event(Event), or earlier when the shop opens, via the UI handler.
                showMessage(TR.get(strKey));
                break;

            case ButShopGetAirdrop:
                currentState = State.WaitStartShopGetAirdrop;
                strKey = StrTutorial_12;
                eventId = StrTutorial_12.ordinal() - StrTutorial_1.ordinal() + 1;
                getA().fbTutorial(eventId, strKey.name());
                // Anchored below the shop button, with countTextToLine 4.
                showMessage(TR.get(strKey), IdElement.EButtonShop, false, 4);
                break;

            case ButGetAirdrop:
                currentState = State.WaitStartGetAirdrop;
                strKey = StrTutorial_14;
                eventId = StrTutorial_14.ordinal() - StrTutorial_1.ordinal() + 1;
                getA().fbTutorial(eventId, strKey.name());
                // vert is false, so the hint sits beside the call button, to its right because
                // invertDirection is false; 7 is its countTextToLine.
                showMessage(TR.get(strKey), IdElement.EButtonCall, false, false, 7);
                m_windowAirdropChoice.tutorialCheck();
                break;

            case ButBuild_1_Pickaxe:
                currentState = State.ButBuild_2_Pickaxe;
                strKey = StrTutorial_16;
                eventId = StrTutorial_16.ordinal() - StrTutorial_1.ordinal() + 1;
                getA().fbTutorial(eventId, strKey.name());
                showMessage(TR.get(strKey), IdElement.EButtonCraft, false);
                break;

            case ButBuild_1_GoldStorage:
                currentState = State.ButBuild_2_GoldStorage;
                strKey = StrTutorial_18;
                eventId = StrTutorial_18.ordinal() - StrTutorial_1.ordinal() + 1;
                getA().fbTutorial(eventId, strKey.name());
                showMessage(TR.get(strKey), IdElement.EButtonCraft, false);
                break;

            case ButBuild_1_House:
                currentState = State.ButBuild_2_House;
                strKey = StrTutorial_20;
                eventId = StrTutorial_20.ordinal() - StrTutorial_1.ordinal() + 1;
                getA().fbTutorial(eventId, strKey.name());
                showMessage(TR.get(strKey), IdElement.EButtonCraft, false);
                break;

            case ShowBring4Foods:
                currentState = State.WaitBring4Foods;
                strKey = StrTutorial_22;
                eventId = StrTutorial_22.ordinal() - StrTutorial_1.ordinal() + 1;
                getA().fbTutorial(eventId, strKey.name());
                showMessage(TR.get(strKey));
                break;

            case ButUpdate_Speed:
                currentState = State.WaitStartUpdateSpeed;
                strKey = StrTutorial_23;
                eventId = StrTutorial_23.ordinal() - StrTutorial_1.ordinal() + 1;
                getA().fbTutorial(eventId, strKey.name());
                // Anchored below the upgrade button; the following click is caught in
                // event(IdElement, …) under WaitStartUpdateSpeed.
                showMessage(TR.get(strKey), IdElement.EButtonUpdate, false, 4);
                break;

            case ButBuild_1_Backpack:
                currentState = State.ButBuild_2_Backpack;
                strKey = StrTutorial_25;
                eventId = StrTutorial_25.ordinal() - StrTutorial_1.ordinal() + 1;
                getA().fbTutorial(eventId, strKey.name());
                showMessage(TR.get(strKey), IdElement.EButtonCraft, false);
                break;

            case ShowHandTower:
                currentState = State.WaitShowWindowTower;
                // No TR text is shown here: the map hand points at the tower and
                // m_windowWorkerControl.showMessage() is called; the step moves on when that
                // window becomes visible.
                Customization.get().getGame().getMap().showHandTower(true);
                m_windowWorkerControl.showMessage();
                break;

            case ButBuild_1_TowerUpdate:
                currentState = State.ButBuild_2_TowerUpdate;
                strKey = StrTutorial_27;
                eventId = StrTutorial_27.ordinal() - StrTutorial_1.ordinal() + 1;
                getA().fbTutorial(eventId, strKey.name());
                showMessage(TR.get(strKey), IdElement.EButtonCraft, false);
                break;

            case ShowMesTutorialIsOver:
                currentState = State.WaitMesTutorialIsOver;
                strKey = StrTutorial_29;
                eventId = StrTutorial_29.ordinal() - StrTutorial_1.ordinal() + 1;
                getA().fbTutorial(eventId, strKey.name());
                // Final message; the tutorial ends on the next click, reported through either
                // event overload.
                showMessage(TR.get(strKey));
                break;
        }
    }

    //=================================================================================
    public void event(IdElement id, EventType type, Variant valParam, Variant valEvent) {
        // UI input that matches no condition below leaves the state unchanged. Several cases share
        // one branch, so a step can be entered before the previous one is finished.
        switch (currentState) {
            case ShowBring3Woods:
            case WaitBring3Woods:
            case ButBuild_2_Workbench:
                // Also reached from ShowBring3Woods and WaitBring3Woods, so a craft click skips
                // waiting for Bring3Woods and goes straight to the workbench build prompt.
                if (id == IdElement.EButtonCraft && type == EventType.Click) {
                    currentState = State.WaitStartBuildingWorkbench;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, SGame);
                    final Customization.TRKey strKey = StrTutorial_8;
                    int eventId = StrTutorial_8.ordinal() - StrTutorial_1.ordinal() + 1;
                    getA().fbTutorial(eventId, strKey.name());
                    // The hint moves into the craft window with ObjType.Workbench;
                    // startBuilding(Workbench) then advances to WaitBuildingWorkbench.
                    m_windowCraftBuild.showMessage(-1, TR.get(strKey), ObjType.Workbench);
                }
                break;

            case WaitGetAirdrop:
                if (id == IdElement.EAirdropChoice) {
                    if (type == EventType.Click) {
                        // Clicking an airdrop choice finishes the airdrop part; the next update
                        // shows the pickaxe hint.
                        currentState = State.ButBuild_1_Pickaxe;
                        m_gameMenu.hideElement(IdElement.ETutorialMessage, SGame);
                    }
                }
                break;

            case WaitStartUpdateSpeed:
                if (id == IdElement.EButtonUpdate && type == EventType.Click) {
                    currentState = State.WaitUpdateSpeed;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, SGame);
                    Customization.TRKey strKey = StrTutorial_24;
                    int eventId = StrTutorial_24.ordinal() - StrTutorial_1.ordinal() + 1;
                    getA().fbTutorial(eventId, strKey.name());
                    // The hint moves into the ability window for MoveSpeed;
                    // startUpgrade(MoveSpeed) then advances to the backpack step.
                    m_windowAbility.showMessage(-1, TR.get(strKey), AbilityType.MoveSpeed);
                }
                break;

            case WaitShowWindowTower:
                if (id == IdElement.EWindowWorkerControl) {
                    // Only the window becoming visible (valParam true) counts; hiding it is
                    // ignored.
                    if (type == EventType.VisibleChange && valParam.toBoolean()) {
                        Customization.get().getGame().getMap().showHandTower(false);
                        currentState = State.ShowWindowTowerMessage;
                        // This step is only reported; no showMessage call is made for it in this
                        // class.
                        Customization.TRKey strKey = StrTutorial_26_5;
                        int eventId = StrTutorial_26_5.ordinal() - StrTutorial_1.ordinal() + 1;
                        getA().fbTutorial(eventId, strKey.name());
                    }
                }
                break;

            case ShowWindowTowerMessage:
                // Closing the worker window moves on; update then shows the tower upgrade hint.
                if (type == EventType.Click && id == IdElement.EButCloseWindow) {
                    currentState = State.ButBuild_1_TowerUpdate;
                }
                break;

            case WaitMesTutorialIsOver:
                // Any click on any element ends the tutorial here, not only a click on the message
                // itself.
                if (type == EventType.Click) {
                    currentState = State.NoneState;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, SGame);
                }
                break;

            case ShowMesNewSurvivor:
            case WaitMesNewSurvivor:
            case WaitStartShopGetAirdrop:
                // Opening the shop by its button or by the shop window becoming visible both
                // count. The two earlier states are accepted too, so the player may open the shop
                // before the survivor message is dismissed.
                if ((id == IdElement.EButtonShop && type == EventType.Click) ||
                        (id == IdElement.EShopWindow && type == EventType.VisibleChange && valParam.toBoolean())) {
                    currentState = State.WaitShopGetAirdrop;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, SGame);
                    final Customization.TRKey strKey = StrTutorial_13;
                    int eventId = StrTutorial_13.ordinal() - StrTutorial_1.ordinal() + 1;
                    getA().fbTutorial(eventId, strKey.name());
                    // The shop window shows StrTutorial_13; a later click inside it moves on to
                    // ButGetAirdrop.
                    m_windowShop.showMessage(-1, TR.get(strKey));
                }
                break;

            case WaitShopGetAirdrop:
                // Any click inside the shop window advances this step; update then prompts for the
                // call button.
                if (id == IdElement.EShopWindow && type == EventType.Click) {
                    currentState = State.ButGetAirdrop;
                }
                break;

            case WaitStartGetAirdrop:
                if (id == IdElement.EButtonCall && type == EventType.Click) {
                    currentState = State.WaitGetAirdrop;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, SGame);
                    Customization.TRKey strKey = StrTutorial_15;
                    int eventId = StrTutorial_15.ordinal() - StrTutorial_1.ordinal() + 1;
                    getA().fbTutorial(eventId, strKey.name());
                    // The hint moves into the airdrop choice window; an EAirdropChoice click
                    // finishes this step.
                    m_windowAirdropChoice.showMessage(-1, TR.get(strKey));
                }
                break;

            case ButBuild_2_Axe:
                if (id == IdElement.EButtonCraft && type == EventType.Click) {
                    currentState = State.WaitStartBuildingAxe;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, SGame);
                    Customization.TRKey strKey = StrTutorial_2;
                    int eventId = StrTutorial_2.ordinal() - StrTutorial_1.ordinal() + 1;
                    getA().fbTutorial(eventId, strKey.name());
                    m_windowCraftBuild.showMessage(-1, TR.get(strKey), ObjType.Axe);
                }
                break;

            case WaitBuildingWorkbench:
                // Only hides the speed-up hint; the state stays until WorkbenchBuildComplete
                // arrives through event(Event).
                if (id == IdElement.EButtonSpeed && type == EventType.Click) {
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, SGame);
                }
                break;

            case ButBuild_2_WoodStorage:
                if (id == IdElement.EButtonCraft && type == EventType.Click) {
                    currentState = State.WaitStartBuildingWoodStorage;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, SGame);
                    final Customization.TRKey strKey = StrTutorial_5;
                    int eventId = StrTutorial_5.ordinal() - StrTutorial_1.ordinal() + 1;
                    getA().fbTutorial(eventId, strKey.name());
                    m_windowCraftBuild.showMessage(-1, TR.get(strKey), ObjType.WoodStorage);
                }
                break;

            case ButBuild_2_Tower:
                if (id == IdElement.EButtonCraft && type == EventType.Click) {
                    currentState = State.WaitStartBuildingTower;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, SGame);
                    final Customization.TRKey strKey = StrTutorial_10;
                    int eventId = StrTutorial_10.ordinal() - StrTutorial_1.ordinal() + 1;
                    getA().fbTutorial(eventId, strKey.name());
                    m_windowCraftBuild.showMessage(-1, TR.get(strKey), ObjType.Tower);
                }
                break;

            case ButBuild_2_Backpack:
                if (id == IdElement.EButtonCraft && type == EventType.Click) {
                    currentState = State.WaitStartBuildingBackpack;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, SGame);
                    Customization.TRKey strKey = StrTutorial_26;
                    int eventId = StrTutorial_26.ordinal() - StrTutorial_1.ordinal() + 1;
                    getA().fbTutorial(eventId, strKey.name());
                    m_windowCraftBuild.showMessage(-1, TR.get(strKey), ObjType.Backpack);
                }
                break;

            case ButBuild_2_TowerUpdate:
                // Uses ObjType.Tower, the same type as the tower step, because startBuilding also
                // expects Tower in WaitStartBuildingTowerUpdate.
                if (id == IdElement.EButtonCraft && type == EventType.Click) {
                    currentState = State.WaitStartBuildingTowerUpdate;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, SGame);
                    Customization.TRKey strKey = StrTutorial_28;
                    int eventId = StrTutorial_28.ordinal() - StrTutorial_1.ordinal() + 1;
                    getA().fbTutorial(eventId, strKey.name());
                    m_windowCraftBuild.showMessage(-1, TR.get(strKey), ObjType.Tower);
                }
                break;

            case ButBuild_2_GoldStorage:
                if (id == IdElement.EButtonCraft && type == EventType.Click) {
                    currentState = State.WaitStartBuildingGoldStorage;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, SGame);
                    Customization.TRKey strKey = StrTutorial_19;
                    int eventId = StrTutorial_19.ordinal() - StrTutorial_1.ordinal() + 1;
                    getA().fbTutorial(eventId, strKey.name());
                    m_windowCraftBuild.showMessage(-1, TR.get(strKey), ObjType.GoldStorage);
                }
                break;

            case ButBuild_2_Pickaxe:
                if (id == IdElement.EButtonCraft && type == EventType.Click) {
                    currentState = State.WaitStartBuildingPickaxe;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, SGame);
                    Customization.TRKey strKey = StrTutorial_17;
                    int eventId = StrTutorial_17.ordinal() - StrTutorial_1.ordinal() + 1;
                    getA().fbTutorial(eventId, strKey.name());
                    m_windowCraftBuild.showMessage(-1, TR.get(strKey), ObjType.Pickaxe);
                }
                break;

            case ButBuild_2_House:
                if (id == IdElement.EButtonCraft && type == EventType.Click) {
                    currentState = State.WaitStartBuildingHouse;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, SGame);
                    Customization.TRKey strKey = StrTutorial_21;
                    int eventId = StrTutorial_21.ordinal() - StrTutorial_1.ordinal() + 1;
                    getA().fbTutorial(eventId, strKey.name());
                    m_windowCraftBuild.showMessage(-1, TR.get(strKey), ObjType.House);
                }
                break;
        }
    }

    //=================================================================================
    public void event(Event event) {
        // Each case advances only on its own completion event or on Click. A game event that
        // arrives in another state is dropped, not kept for later.
        switch (currentState) {
            case WaitBuildingAxe:
                // Completing the axe removes the map hand; update then shows the wood storage
                // hint.
                if (event == Event.AxeBuildComplete) {
                    currentState = State.ButBuild_1_WoodStorage;
                    if (m_handTutorial)
                        Customization.get().getGame().getMap().showHand(false);
                }
                // Separate from the check above, so a Click while the axe is building only hides
                // the StrTutorial_3 message and the state keeps waiting.
                if (m_handTutorial
                        && event == Event.Click) {
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, SGame);
                }
                break;

            case WaitBuildingWoodStorage:
                if (event == Event.WoodStorageBuildComplete)
                    currentState = State.ShowBring3Woods;
                break;

            case WaitBring3Woods:
                if (event == Event.Bring3Woods) {
                    currentState = State.ButBuild_1_Workbench;
                }
                break;

            case WaitBuildingWorkbench:
                if (event == Event.WorkbenchBuildComplete) {
                    // The free speed-up offered during the workbench build lapses once it is
                    // built, even if speedUpIsFree was never called.
                    m_flagSpeedUpFree = false;
                    currentState = State.ButBuild_1_Tower;
                }
                break;

            case WaitBuildingTower:
                if (event == Event.TowerBuildComplete) {
                    currentState = State.ShowMesNewSurvivor;
                }
                break;

            case WaitMesNewSurvivor:
                // Dismissing the survivor message leads to the shop prompt; the UI handler can
                // also pass this state when the shop opens.
                if (event == Event.Click) {
                    currentState = State.ButShopGetAirdrop;
                }
                break;

            case WaitBuildingPickaxe:
                if (event == Event.PickaxeBuildComplete)
                    currentState = State.ButBuild_1_GoldStorage;
                break;

            case WaitBuildingGoldStorage:
                if (event == Event.GoldStorageBuildComplete)
                    currentState = State.ButBuild_1_House;
                break;

            case WaitBuildingHouse:
                if (event == Event.HouseBuildComplete)
                    currentState = State.ShowBring4Foods;
                break;

            case WaitBring4Foods:
                if (event == Event.Bring4Foods) {
                    currentState = State.ButUpdate_Speed;
                }
                break;

            case WaitBuildingBackpack:
                if (event == Event.BackpackBuildComplete)
                    currentState = State.ShowHandTower;
                break;

            case WaitBuildingTowerUpdate:
                if (event == Event.TowerUpdateBuildComplete)
                    currentState = State.ShowMesTutorialIsOver;
                break;

            case WaitMesTutorialIsOver:
                // Same ending as the UI handler's click case, so either path closes the tutorial.
                if (event == Event.Click) {
                    currentState = State.NoneState;
                    m_gameMenu.hideElement(IdElement.ETutorialMessage, SGame);
                }
                break;
        }
    }

    //=================================================================================
    public boolean startUpgrade(AbilityType abilityType) {
        // Returns true only in WaitUpdateSpeed when an ability other than MoveSpeed is chosen.
        // Choosing MoveSpeed there returns false and moves on to the backpack step, and every
        // other state returns false.
        if (currentState == State.NoneState)
            return false;
        if (currentState == State.WaitUpdateSpeed) {
            if (abilityType == AbilityType.MoveSpeed) {
                currentState = State.ButBuild_1_Backpack;
            } else
                return true;
        }
        return false;
    }

    //=================================================================================
    public boolean startBuilding(ObjType objType) {
        // Returns false when no tutorial runs, or when objType is the one the current
        // WaitStartBuilding state expects, which also advances to its WaitBuilding state. Any
        // other combination returns true, including states that wait for nothing to be built.
        if (currentState == State.NoneState)
            return false;
        switch (currentState) {
            case WaitStartBuildingAxe:
                if (objType == ObjType.Axe) {
                    currentState = State.WaitBuildingAxe;
                    // The axe step also shows an unanchored hint and the map hand; event(Event)
                    // removes the hand on AxeBuildComplete.
                    if (m_handTutorial) {
                        Customization.TRKey strKey = StrTutorial_3;
                        int eventId = StrTutorial_3.ordinal() - StrTutorial_1.ordinal() + 1;
                        getA().fbTutorial(eventId, strKey.name());
                        showMessage(TR.get(strKey));
                        Customization.get().getGame().getMap().showHand(true);
                    }
                    return false;
                }
                break;

            case WaitStartBuildingWoodStorage:
                if (objType == ObjType.WoodStorage) {
                    currentState = State.WaitBuildingWoodStorage;
                    return false;
                }
                break;

            case WaitStartBuildingWorkbench:
                if (objType == ObjType.Workbench) {
                    currentState = State.WaitBuildingWorkbench;
                    // The speed-up hint and free flag appear only if the speed button was enabled
                    // beforehand through setButtonSpeedVisible(true).
                    if (m_buttonSpeedVisible) {
                        m_flagSpeedUpFree = true;
                        showMessage(TR.get(StrTutorial_8_5), IdElement.EButtonSpeed, false, false, 7);
                    }
                    return false;
                }
                break;

            case WaitStartBuildingTower:
                if (objType == ObjType.Tower) {
                    currentState = State.WaitBuildingTower;
                    return false;
                }
                break;

            case WaitStartBuildingPickaxe:
                if (objType == ObjType.Pickaxe) {
                    currentState = State.WaitBuildingPickaxe;
                    return false;
                }
                break;

            case WaitStartBuildingGoldStorage:
                if (objType == ObjType.GoldStorage) {
                    currentState = State.WaitBuildingGoldStorage;
                    return false;
                }
                break;

            case WaitStartBuildingHouse:
                if (objType == ObjType.House) {
                    currentState = State.WaitBuildingHouse;
                    return false;
                }
                break;

            case WaitStartBuildingBackpack:
                if (objType == ObjType.Backpack) {
                    currentState = State.WaitBuildingBackpack;
                    return false;
                }
                break;

            case WaitStartBuildingTowerUpdate:
                // Same ObjType as the tower step: in WaitStartBuildingTowerUpdate, building a
                // Tower starts the wait for the upgrade.
                if (objType == ObjType.Tower) {
                    currentState = State.WaitBuildingTowerUpdate;
                    return false;
                }
                break;
        }

        // Reached for a wrong objType or a state expecting no build; for example, building a House
        // during WaitStartBuildingAxe returns true.
        return true;
    }

    //=================================================================================
    public boolean butPress(IdElement id) {
        // True for every button when no tutorial runs.
        if (currentState == State.NoneState)
            return true;

        // During the tutorial the craft button gives true only while a WaitStartBuilding state is
        // waiting for a build.
        if (id == IdElement.EButtonCraft) {
            if (currentState == State.WaitStartBuildingAxe ||
                    currentState == State.WaitStartBuildingWoodStorage ||
                    currentState == State.WaitStartBuildingWorkbench ||
                    currentState == State.WaitStartBuildingTower ||
                    currentState == State.WaitStartBuildingPickaxe ||
                    currentState == State.WaitStartBuildingGoldStorage ||
                    currentState == State.WaitStartBuildingHouse ||
                    currentState == State.WaitStartBuildingBackpack ||
                    currentState == State.WaitStartBuildingTowerUpdate
            ) {
                return true;
            }
        }

        // Otherwise only the upgrade button gives true, and not during the food and tower-hand
        // steps; for example, EButtonShop gives false in every tutorial state.
        return (id == IdElement.EButtonUpdate && currentState != State.ShowBring4Foods &&
                currentState != State.WaitBring4Foods && currentState != State.ShowHandTower &&
                currentState != State.WaitShowWindowTower
        );
    }

    //=================================================================================
    public void rollBack() {
        // Each listed state sits exactly two constants after the announce state that opened its
        // step, so the next update replays that step's hint. For example, WaitStartBuildingAxe (3)
        // goes to ButBuild_1_Axe (1), WaitShopGetAirdrop to ButShopGetAirdrop, and
        // ShowWindowTowerMessage to ShowHandTower. Inserting a State constant inside a step would
        // break this offset.
        if (currentState == State.WaitStartBuildingAxe ||
                currentState == State.WaitStartBuildingWoodStorage ||
                currentState == State.WaitStartBuildingWorkbench ||
                currentState == State.WaitStartBuildingTower ||
                currentState == State.WaitShopGetAirdrop ||
                currentState == State.WaitGetAirdrop ||
                currentState == State.WaitStartBuildingPickaxe ||
                currentState == State.WaitStartBuildingGoldStorage ||
                currentState == State.WaitStartBuildingHouse ||
                currentState == State.WaitUpdateSpeed ||
                currentState == State.WaitStartBuildingBackpack ||
                currentState == State.ShowWindowTowerMessage ||
                currentState == State.WaitStartBuildingTowerUpdate
        ) {
            currentState = State.values()[currentState.ordinal() - 2];
        }
    }

    //=================================================================================
    private void setState(int myState) {
        // Out-of-range ordinals leave the current state unchanged.
        if (myState < 0 || myState >= State.values().length)
            return;

        currentState = State.values()[myState];
        // These states wait for a click on a hint that is not visible after a restore, so they
        // step back one constant to their announce state; for example, ButBuild_2_Workbench (12)
        // becomes ButBuild_1_Workbench (11).
        if (currentState == State.ButBuild_2_Axe ||
                currentState == State.ButBuild_2_WoodStorage ||
                currentState == State.ButBuild_2_Workbench ||
                currentState == State.ButBuild_2_Tower ||
                currentState == State.WaitStartShopGetAirdrop ||
                currentState == State.WaitStartGetAirdrop ||
                currentState == State.ButBuild_2_Pickaxe ||
                currentState == State.ButBuild_2_GoldStorage ||
                currentState == State.ButBuild_2_House ||
                currentState == State.WaitStartUpdateSpeed ||
                currentState == State.ButBuild_2_Backpack ||
                currentState == State.ButBuild_2_TowerUpdate) {
            currentState = State.values()[currentState.ordinal() - 1];
        }

        // Then states waiting inside a window step back two, so WaitStartBuildingWorkbench (13)
        // also becomes 11. WaitBuilding states are kept, so an unfinished build still waits for
        // its completion event.
        rollBack();

        // A restore skips the wood-gathering hint and resumes at the workbench step.
        if (currentState == State.ShowBring3Woods || currentState == State.WaitBring3Woods)
            currentState = State.ButBuild_1_Workbench;

        if (currentState == State.ShowMesNewSurvivor || currentState == State.WaitMesNewSurvivor) {
            currentState = State.ButShopGetAirdrop;
        }

        // Message-waiting states go back to their Show state, so update shows the food hint and
        // the tower hand again.
        if (currentState == State.WaitBring4Foods) {
            currentState = State.ShowBring4Foods;
        }
        if (currentState == State.WaitShowWindowTower) {
            currentState = State.ShowHandTower;
        }
        // A state saved on the final message restores as a finished tutorial.
        if (currentState == State.WaitMesTutorialIsOver) {
            currentState = State.NoneState;
        }
    }

    //=================================================================================
    public String getState() {
        // Serialises the ordinal with a trailing '#'; for example, WaitBuildingTower (18) gives
        // "18#". Because saves hold ordinals, reordering State changes what stored values mean.
        return String.valueOf(currentState.ordinal()) + '#';
    }

    //=================================================================================
    public void setState(String s) {
        // Hides any visible hint first, so a restored state starts without a leftover message.
        m_gameMenu.hideElement(IdElement.ETutorialMessage, SGame);

        if (s != null) {
            // split drops the trailing empty field, so "18#" yields one element; strings with more
            // fields, or a non-number, leave the state as it was.
            String[] sList = s.split("#");
            if (sList.length == 1) {
                try {
                    setState(Integer.parseInt(sList[0]));
                } catch (NumberFormatException ignored) {
                }
            }
        } else {
            // A null string starts the tutorial from its first step.
            currentState = State.ButBuild_1_Axe;
        }
    }

    //=================================================================================
    public void setComplete() {
        currentState = State.NoneState;
    }

    //=================================================================================
    public boolean isComplete() {
        return currentState == State.NoneState;
    }

    //=================================================================================
    public void setButtonSpeedVisible(boolean enable) {
        // Only consulted when the workbench build starts; changing it afterwards does not clear a
        // flag that is already set.
        m_buttonSpeedVisible = enable;
    }

    //=================================================================================
    public boolean speedUpIsFree() {
        // One-shot read: the flag is cleared here, so only the first call after the workbench
        // build starts returns true.
        boolean isFree = m_flagSpeedUpFree;
        m_flagSpeedUpFree = false;

        return isFree;
    }

    //=================================================================================
    public enum Event {
        AxeBuildComplete,
        WoodStorageBuildComplete,
        Bring3Woods,
        WorkbenchBuildComplete,
        TowerBuildComplete,
        Click,
        PickaxeBuildComplete,
        GoldStorageBuildComplete,
        HouseBuildComplete,
        Bring4Foods,
        BackpackBuildComplete,
        OpenWindowTower,
        CloseWindowTower,
        TowerUpdateBuildComplete,
    }

    //=================================================================================
    private enum State {
        NoneState,
        ButBuild_1_Axe,
        ButBuild_2_Axe,
        WaitStartBuildingAxe,
        WaitBuildingAxe,

        ButBuild_1_WoodStorage,
        ButBuild_2_WoodStorage,
        WaitStartBuildingWoodStorage,
        WaitBuildingWoodStorage,

        ShowBring3Woods,
        WaitBring3Woods,

        ButBuild_1_Workbench,
        ButBuild_2_Workbench,
        WaitStartBuildingWorkbench,
        WaitBuildingWorkbench,

        ButBuild_1_Tower,
        ButBuild_2_Tower,
        WaitStartBuildingTower,
        WaitBuildingTower,

        ShowMesNewSurvivor,
        WaitMesNewSurvivor,

        ButShopGetAirdrop,
        WaitStartShopGetAirdrop,
        WaitShopGetAirdrop,

        ButGetAirdrop,
        WaitStartGetAirdrop,
        WaitGetAirdrop,

        ButBuild_1_Pickaxe,
        ButBuild_2_Pickaxe,
        WaitStartBuildingPickaxe,
        WaitBuildingPickaxe,

        ButBuild_1_GoldStorage,
        ButBuild_2_GoldStorage,
        WaitStartBuildingGoldStorage,
        WaitBuildingGoldStorage,

        ButBuild_1_House,
        ButBuild_2_House,
        WaitStartBuildingHouse,
        WaitBuildingHouse,

        ShowBring4Foods,
        WaitBring4Foods,

        ButUpdate_Speed,
        WaitStartUpdateSpeed,
        WaitUpdateSpeed,

        ButBuild_1_Backpack,
        ButBuild_2_Backpack,
        WaitStartBuildingBackpack,
        WaitBuildingBackpack,

        ShowHandTower,
        WaitShowWindowTower,
        ShowWindowTowerMessage,

        ButBuild_1_TowerUpdate,
        ButBuild_2_TowerUpdate,
        WaitStartBuildingTowerUpdate,
        WaitBuildingTowerUpdate,

        ShowMesTutorialIsOver,
        WaitMesTutorialIsOver
    }
}
