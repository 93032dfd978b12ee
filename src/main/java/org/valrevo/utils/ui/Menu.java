/*
 * Drives a scene2d UI made of Elements grouped into named states, and switches between those
 * states with a wait for hide animations. setState hides every element of the current state that
 * the target state does not keep, records each in m_waitElements, and returns. As each element
 * reports a VisibleChange through action, it leaves that set. When the set empties, showState
 * makes the target state's elements visible and replays any request that arrived during the
 * switch. render updates elements, draws the stage and calls process twice a second. The app,
 * billing, ads and analytics callbacks are only stored here for subclasses to use.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Queue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.valrevo.app.Customization;
import org.valrevo.utils.Logger;
import org.valrevo.utils.Variant;

/**
 * Elements and dialogs are given this object as their UiCallback, so their events arrive in
 * action.
 */
public abstract class Menu implements Element.UiCallback {
	private static final String TAG = "Menu";

	public AppCallback getAppCallback() {
		return m_appCallback;
	}

	public void setAppCallback(AppCallback m_appCallback) {
		this.m_appCallback = m_appCallback;
	}

	public void setAnalyticsCallback(AnalyticsCallback m_analyticsCallback) {
		this.m_analyticsCallback = m_analyticsCallback;
	}

	public void setAdsCallback(AdsCallback m_adsCallback) {
		this.m_adsCallback = m_adsCallback;
	}

	public void setBillingCallback(BillingCallback m_billingCallback) {
		this.m_billingCallback = m_billingCallback;
	}

	public static class BillingResult
	{
		public enum Type{
			ItemsAvailable,
			PurchaseItem,
		}

		public Type type;
		public String item;

		/**
		 * With this constructor item stays null.
		 */
		public BillingResult(Type type) {
			this.type = type;
			this.item = null;
		}

		public BillingResult(Type type, String item) {
			this.type = type;
			this.item = item;
		}
	}

	public static  class AdsResult{
		public  enum Type{
			AdProcess,
			AdFinish,
			AdIntrFinish,
			AdFailed,
		}

		public Type type;
		public double amount;
		public  int param;

		public AdsResult(Type type, double amount, int param) {
			this.type = type;
			this.amount = amount;
			this.param = param;
		}
	}

	public interface BillingCallback {
		BillingResult getResult();

		void clearPurchase();

		Map<String, String> getItems();

		boolean buyItem(String id);
	}

	public interface AdsCallback {

		boolean isRemovedAds();

		void removeAd();

		void removeAd(int price);

		void noRemoveAd();

		AdsResult getResult();

		boolean rewardAdReady();

		boolean showRewardAd(int param, double amount);

		boolean showInterstitialAd(boolean first);

		String getCountryCode();

		boolean showBannerAd();

		void hideBannerAd();
	}

	public interface AnalyticsCallback  {

		int getVariant();

		String getVariantStr();

		int getTime();

		//general data collection
		void fbWriteLog(String log);

		//log level number scores
		void fbLevelScore(long level, long score);

		void fbEvent(String event);

		//обучение в игре или в диалоге
		void fbTutorial(int step, String data);

		void fbLevelStart(long level);

		//бесценные события
		void fbEventOneShot(String event);

		//бесценные события со значением
		void fbEventOneShot(String event, long value);

		//изьятие ресурса
		void fbSpendVC(String item, int cnt);

		void fbUniquePurchase();

		//добавление ресурса. полученного игроаком не за реальные деньги
		void fbEarnVC(int Amount);

		void fbProgress(String progress);

		void fbContent(String content);

		//вызов покупки за реальные деньги
		void fbPurchase(double price, String Currency, String Item, String method, String ProductId);

		//реклама
		void fbAdRevenue(double price, String description, String productId, String productName, String state);

		void fbRewardFinish(String ad, boolean show);

		void fbInterstitialFinish();

		void fbInterstitialError(String ad, String error);

		void fbRewardError(String ad, String error);

		//события подисок
		enum OfferStatus {
			show,
			purch,
		}

		enum OfferType {
			main,
			popup,
		}

		void fbOffer(String productId, OfferStatus status, OfferType type, String kind);

		void fbSub(String duration, String cost);
	}

	public interface AppCallback {
		void openStore();

		void openStore(String searchTerm);

		void openUrl(String searchTerm);
	}


	/**
	 * m_dialog and the other field initializers have already run here, so the dialog can take this
	 * object as its callback.
	 */
	public Menu(InputMultiplexer inputMultiplexer) {
		m_dialog.setUiCallback(this);
		m_timeCounter = 0;

		stage = new Stage();
		inputMultiplexer.addProcessor(stage);

		// init runs before the registration loop, so elements a subclass adds to m_uiElements in
		// init are also put on the stage and into m_mapElement. Per Java rules, init runs before
		// any subclass field initializers.
		init();

		// Translucent black layer at 20% alpha that fills the screen, ignoring aspect ratio;
		// action shows and hides it together with the dialog.
		m_uiElements.add(new Element(new UiPlain(new Color(0f, 0f, 0f, 0.2f)), new ArrayList<>(Collections.singletonList(
				new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), Align.left,
						new Vector2(1f, 1f), Element.ScaleType.IgnoreAspectRatio))), Customization.IdElement.EBgDialog));

		// Registration order is stage draw order, so the background layer goes on top of elements
		// added in init.
		for (Element element : m_uiElements) {
			stage.addActor(element.m_actor);
			if (element.m_table != null)
				stage.addActor(element.m_table);
			element.setUiCallback(this);
			m_mapElement.put(element.m_id, element);
		}
	}


	/**
	 * The FPS label is only on the stage while debug is on, drawn at three times scale at (0, 40).
	 */
	public void setDebug(boolean debug) {
		for (Element element : m_uiElements) {
			element.setDebug(debug);
			if (debug)
				stage.addActor(element.m_table);
		}
		if (debug) {
			stage.addActor(label);
			label.setFontScale(3);
			label.setPosition(0, 40);
		} else {
			label.remove();
		}
	}


	public abstract boolean initUi();

	public abstract void event(Customization.IdElement uiType, Element.EventType type, Variant value, Variant extra);

	public abstract void pause();

	public abstract void resume();

	public abstract void init();


	public BitmapFont getFont() {
		return m_font;
	}

	/**
	 * m_newState must be set before this, because it becomes the first state shown.
	 */
	public void startMenu() {
		showState(m_newState);
	}


	/**
	 * Requires m_mapState to hold entries for both the current and the requested state.
	 */
	protected void setState(Customization.IdState newState) {
		if (m_transition) {
			// During a transition the request is also queued, in place of any earlier one; showState
			// replays it once the running switch completes.
			m_queueStates.clear();
			m_queueStates.addLast(newState);
		}

		// Repeating a request for the state already shown does nothing, apart from the queueing
		// above.
		if (m_currentState == newState)
			return;

		m_newState = newState;

		for (MenuState.State state : m_mapState.get(m_currentState).m_elementState) {

			Element element = m_mapElement.get(state.elementId);

			boolean hide = true;

			MenuState menuState = m_mapState.get(m_newState);

			// An element absent from the target state is always hidden. One present there is
			// hidden only if its entry in the target state has overHide set, so it can stay
			// visible across the switch.
			if (menuState.m_mapElementState.containsKey(element.m_id)) {
				hide = menuState.m_mapElementState.get(element.m_id).overHide;
			}

			// Only elements that are visible now are waited on. An element already hidden would
			// never report a VisibleChange.
			if (hide && element.isVisible()) {
				element.setVisible(false);
				m_waitElements.add(element.m_id);
			}

		}
		m_transition = true;

		// With nothing to wait for, for example when both states share all elements with overHide
		// false, the switch completes at once.
		if (m_waitElements.isEmpty())
			showState(m_newState);
	}


	/**
	 * Reached either directly from setState or from action once the last waited-on element has
	 * reported hiding.
	 */
	private void showState(Customization.IdState newState) {
		m_transition = false;
		if (m_currentState == newState) {
			return;
		}
		m_currentState = newState;
		// positionIndex is the priority given in showElement, passed on to the element.
		for (MenuState.State state : m_mapState.get(m_currentState).m_elementState) {
			m_mapElement.get(state.elementId).setVisible(true, state.positionIndex);
		}
		// Queued entries equal to the new state are dropped. The first differing one starts a
		// fresh setState, which may leave the menu in transition again.
		while (!m_queueStates.isEmpty()) {
			Customization.IdState s = m_queueStates.removeFirst();
			if (m_currentState != s) {
				setState(s);
				break;
			}
		}
	}


	public void render(float dt) {
		for (Element actor : m_uiElements) {
			actor.update(dt);
		}

		label.setText(" FPS: " + Gdx.graphics.getFramesPerSecond());

		stage.act();
		stage.draw();

		// Subtracting keeps the remainder so the rate stays two calls per second. With dt of 0.3
		// the counter runs 0.3, 0.6 (call, 0.1 left), 0.4, 0.7 (call, 0.2 left). At most one call
		// happens per frame, so after a long stall the backlog drains one frame at a time.
		m_timeCounter += dt;
		if (m_timeCounter >= 0.5f) {
			m_timeCounter -= 0.5f;
			process();
		}
	}


	protected void process() {
		//do nothing
	}


	public void resize(int width, int height) {
		// World size equals the pixel size, so stage units are screen pixels; true recenters the
		// camera.
		stage.getViewport().setWorldWidth(width);
		stage.getViewport().setWorldHeight(height);
		stage.getViewport().update(width, height, true);

		for (Element element : m_uiElements) {
			element.resizeDisplay(width, height);
		}
	}


	public void dispose() {
		stage.dispose();
		// m_font also backs the FPS label and the shared dialog, so neither can be used after
		// this.
		m_font.dispose();
		if (m_skin != null)
			m_skin.dispose();
	}


	public void showDialog(String title, String message) {
		m_dialog.createContent(title, message, 0);
		m_dialog.show(stage);
	}


	public void showDialog(String title, String message, UiDialog.ButtonType buttonType, int type) {
		m_dialog.createContent(title, message, buttonType, type);
		m_dialog.show(stage);
	}


	/**
	 * The callback is set first, so this dialog's events reach action just as those of the
	 * built-in dialog do.
	 */
	public void showDialog(UiDialog dialog) {
		dialog.setUiCallback(this);
		dialog.show(stage);
	}


	/**
	 * The element is made visible at once only if its state is on screen and no switch is running.
	 * In every case it is recorded in that state, replacing any earlier entry for the same
	 * element, so it appears whenever the state is entered.
	 */
	public void showElement(Customization.IdElement id, Customization.IdState idState, int priority, boolean overHide) {
		if (m_currentState == idState && !m_transition) {
			m_mapElement.get(id).setVisible(true, priority);
		}
		m_mapState.get(idState).add(new MenuState.State(id, priority, overHide));
	}


	/**
	 * Shows the element at once and records it in the current state. The priority is stored for
	 * later entries into the state, not applied now.
	 */
	public void showElement(Customization.IdElement id, int priority, boolean overHide) {
		m_mapElement.get(id).setVisible(true);
		m_mapState.get(m_currentState).add(new MenuState.State(id, priority, overHide));
	}


	public void showElement(Customization.IdElement id) {
		showElement(id, 0, true);
	}


	public void hideElement(Customization.IdElement id) {
		hideElement(id, m_currentState);
	}


	/**
	 * The element is hidden now only if its state is current, but it is removed from that state's
	 * record in every case.
	 */
	public void hideElement(Customization.IdElement id, Customization.IdState idState) {
		if (m_currentState == idState) {
			m_mapElement.get(id).setVisible(false);
		}
		m_mapState.get(idState).remove(id);
	}


	public Element getElement(Customization.IdElement id) {
		return m_mapElement.get(id);
	}

	@Override
	public void action(Customization.IdElement id, Element.EventType type, Variant value, Variant extra) {
		// Any VisibleChange counts toward finishing a switch, whether it is a show or a hide.
		// Outside a switch, the showState call returns early because m_newState already equals the
		// current state.
		if (type == Element.EventType.VisibleChange) {
			if (id == Customization.IdElement.EDialog) {
				// The dialog background follows the dialog's own visibility value.
				m_mapElement.get(Customization.IdElement.EBgDialog).setVisible(value.toBoolean());
			}
			m_waitElements.remove(id);
			if (m_waitElements.isEmpty())
				showState(m_newState);
			Logger.log(TAG, "id=" + id + " t=" + type + " v=" + value);
		}
		// Every event, VisibleChange included, is passed on to the subclass after the bookkeeping
		// above.
		event(id, type, value, extra);
	}

	//----------------------------------vars------------------------------------
	protected final ArrayList<Element> m_uiElements = new ArrayList<>();
	/**
	 * Pending state request made during a switch. setState clears it before adding, so it holds at
	 * most one entry.
	 */
	protected final Queue<Customization.IdState> m_queueStates = new Queue<>();
	/**
	 * Ids of elements hidden by the running switch whose VisibleChange has not yet arrived.
	 */
	protected final Set<Customization.IdElement> m_waitElements = new HashSet<>();
	/**
	 * Element layout for each state; every state passed to setState or showElement needs an entry
	 * here.
	 */
	protected final Map<Customization.IdState, MenuState> m_mapState = new HashMap<>();
	protected final Map<Customization.IdElement, Element> m_mapElement = new HashMap<>();
	protected Skin m_skin;
	protected Customization.IdState m_currentState;
	protected Customization.IdState m_newState;
	/**
	 * True from the end of setState until showState runs.
	 */
	private boolean m_transition = false;

	protected final Stage stage;
	private final BitmapFont m_font = new BitmapFont();
	private final Label label = new Label(" ", new Label.LabelStyle(m_font, Color.WHITE));
	private final UiDialog m_dialog = new UiDialog(m_font);
	/**
	 * Seconds accumulated toward the next process call.
	 */
	private float m_timeCounter;

	protected AppCallback m_appCallback;
	protected BillingCallback m_billingCallback;
	protected AdsCallback m_adsCallback;
	protected AnalyticsCallback m_analyticsCallback;

}
