/*
 * Shows a loading splash (logo and loading text) while a startup sequence runs one step per frame,
 * then hands each frame to the game and menu. show() builds the splash font, batch and logo, and
 * copies stored settings from older keys to newer ones. render() moves m_flagInit from 0 to 5: it
 * initialises Customization and requests game resources, waits for loading, creates the menu and
 * game on one shared input multiplexer, and waits for the menu UI before freeing the splash
 * resources. resize, pause and resume reach the menu and game once they exist, and hide() disposes
 * both and resets the sequence to 0.
 */
package org.valrevo.app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import org.valrevo.utils.Logger;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.Menu;

public class ScreenGame extends InputAdapter implements Screen {

    private static final String TAG		= "ScreenGame";
    /**
     * Menu and game stay null until init() runs at startup step 3, and dispose() sets them back to
     * null.
     */
    private GameAbstract m_game 			= null;
    private Menu m_menu 					= null;
    private Texture m_texLogo;
    /**
     * Logo height divided by width; for example, a 256x128 logo gives 0.5.
     */
    private float m_logoRate;
    BitmapFont     m_font				    = new BitmapFont();
    SpriteBatch    m_spriteBatch 			= new SpriteBatch();
    /**
     * Set by resize() and used only by the splash layout; true when the window is wider than tall.
     */
    private boolean m_screenOrientHor 		= false;
    /**
     * Loading text size, measured once in show() and used to place the text each splash frame.
     */
    float          m_textWidth;
    float          m_textHeight;
    /**
     * Startup step from 0 to 5; only 5 lets render() draw the game and resize() reach the game and
     * menu.
     */
    private int    m_flagInit 				= 0;

    /**
     * The multiplexer gets this screen as its first processor, and the same multiplexer goes to
     * both factories. Both objects are sized here because resize() skips them until the step
     * reaches 5.
     */
    private void init() {
        InputMultiplexer inputMultiplexer = new InputMultiplexer(this);
        m_menu = Customization.createMenu(inputMultiplexer);
        m_game = Customization.createGame(inputMultiplexer);

        Gdx.input.setInputProcessor(inputMultiplexer);
        m_game.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        m_menu.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void show() {
        Logger.log(TAG, "show");

        // Resetting to 0 makes render() replay the splash and the whole startup.
        m_flagInit = 0;

        // Font height is 5% of the longer screen side, with a floor of 10 px; a 1920x1080 window
        // gives 96.
        int h = (int) (Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) * 0.05f);
        if (h < 10)
            h = 10;

        m_texLogo = new Texture("textures/logo.png");
        m_logoRate = (float)m_texLogo.getHeight() / (float)m_texLogo.getWidth();
        // The font and batch already exist from field initialisers or an earlier show(), so they
        // are released before being replaced.
        if (m_font != null)
            m_font.dispose();
        m_font = Utils.getFont(h, Color.WHITE, false);

        m_font.setColor(1, 1, 1, 1);
        if (m_spriteBatch != null)
            m_spriteBatch.dispose();
        m_spriteBatch = new SpriteBatch();

        // The text is measured once here so render() can center it without a layout pass every
        // frame.
        GlyphLayout layout = new GlyphLayout();
        layout.setText(m_font, TR.get(Customization.TRKey.StrLoading));
        m_textWidth = layout.width;
        m_textHeight = layout.height;

        //migrate
        if (!RemoteSettings.contains("LastGameTime0"))
            RemoteSettings.putLong("LastGameTime0",     RemoteSettings.getLong("LastGameTime",     0));
        // Saved game states go to the newer key only when that key is absent, defaulting to an
        // empty string.
        if (!RemoteSettings.contains("GameStatesStorage_v1_0"))
            RemoteSettings.putString("GameStatesStorage_v1_0", RemoteSettings.getString("GameStatesStorage_v3", ""));
        // Each reward value is copied to its name with a 0 suffix only when the old key exists and
        // the new one does not, so later launches never overwrite the new value.
        if (RemoteSettings.contains("RewardStack1CurDay") && !RemoteSettings.contains("RewardStack1CurDay0"))
            RemoteSettings.putInteger("RewardStack1CurDay0",     RemoteSettings.getInteger("RewardStack1CurDay",     0));
        if (RemoteSettings.contains("RewardStack1Enable") && !RemoteSettings.contains("RewardStack1Enable0"))
            RemoteSettings.putBoolean("RewardStack1Enable0",     RemoteSettings.getBoolean("RewardStack1Enable",     true));
        if (RemoteSettings.contains("RewardStack1Item") && !RemoteSettings.contains("RewardStack1Item0"))
            RemoteSettings.putInteger("RewardStack1Item0",     RemoteSettings.getInteger("RewardStack1Item",     0));
        if (RemoteSettings.contains("RewardStack1Items") && !RemoteSettings.contains("RewardStack1Items0"))
            RemoteSettings.putInteger("RewardStack1Items0",     RemoteSettings.getInteger("RewardStack1Items",     0));

        // Same copy rule for the second reward stack.
        if (RemoteSettings.contains("RewardStack2CurDay") && !RemoteSettings.contains("RewardStack2CurDay0"))
            RemoteSettings.putInteger("RewardStack2CurDay0",     RemoteSettings.getInteger("RewardStack2CurDay",     0));
        if (RemoteSettings.contains("RewardStack2Enable") && !RemoteSettings.contains("RewardStack2Enable0"))
            RemoteSettings.putBoolean("RewardStack2Enable0",     RemoteSettings.getBoolean("RewardStack2Enable",     true));
        if (RemoteSettings.contains("RewardStack2Item") && !RemoteSettings.contains("RewardStack2Item0"))
            RemoteSettings.putInteger("RewardStack2Item0",     RemoteSettings.getInteger("RewardStack2Item",     0));

    }


    @Override
    public void render(float delta) {
        // Once ready, the game draws first. The full-window viewport is then restored before the
        // menu renders on top, whatever the game's drawing left set.
        if (m_flagInit == 5) {
            if (m_game == null)
                return;

            m_game.draw(delta);

            Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            m_menu.render(delta);
        }
        else {

            Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            Gdx.gl.glClearColor( 0.0f, 0.0f, 0.0f, 1);
            Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT );
            m_spriteBatch.begin();

            float w, h;
            // In landscape the logo takes 40% of screen height: at 1080 px with rate 0.5, h=432
            // and w=864. In portrait it takes 70% of screen width: at 1080 px, w=756 and h=378.
            if (m_screenOrientHor) {
                h = Gdx.graphics.getHeight() * 0.4f;
                w = h * 1.0f/m_logoRate;
            } else {
                w = Gdx.graphics.getWidth() * 0.7f;
                h = w * m_logoRate;

            }
            m_spriteBatch.draw (m_texLogo, (Gdx.graphics.getWidth() - w) * 0.5f, (Gdx.graphics.getHeight() - h) * 0.5f, w, h);

            // The text is centered horizontally, drawn at twice its height above the bottom edge.
            m_font.draw(m_spriteBatch, TR.get(Customization.TRKey.StrLoading), (Gdx.graphics.getWidth() - m_textWidth) * 0.5f, m_textHeight * 2);
            m_spriteBatch.end();

            // The step advances after the splash is drawn, so each slow step runs only once a
            // frame is already visible.
            switch (m_flagInit) {
                // Step 0 only lets one splash frame be drawn before the first blocking work.
                case 0:
                    m_flagInit = 1;
                    break;
                case 1:
                    Customization.get().init();
                    Customization.get().loadRes(Customization.IdRes.RGame);
                    m_flagInit = 2;
                    break;
                case 2:
                    // Polled every frame, staying at step 2 until loading reports completion.
                    if (Customization.get().waitForLoading())
                        m_flagInit = 3;
                    break;
                case 3:
                    init();
                    m_flagInit = 4;
                    break;
                case 4:
                    // initUi may need several frames. Once it succeeds, the menu starts and the
                    // splash texture, font and batch are released and set to null, since step 5
                    // never touches them.
                    if (m_menu.initUi()) {
                        m_menu.startMenu();
                        m_flagInit = 5;

                        m_texLogo.dispose();
                        m_texLogo = null;
                        m_font.dispose();
                        m_font = null;
                        m_spriteBatch.dispose();
                        m_spriteBatch = null;
                    }
                    break;
            }

        }
    }

    @Override
    public void resize(int w, int h) {
        Logger.log(TAG, "resize width=" + w  + " height=" + h + " f=" + m_flagInit);

        // Orientation updates in every step so the splash follows rotation. Before step 5, the
        // game and menu are sized by init() instead.
        m_screenOrientHor = w > h;

        if (m_flagInit == 5) {
            m_game.resize(w, h);
            m_menu.resize(w, h);
        }
    }

    @Override
    public void pause() {
        Logger.log(TAG, "pause");

        // The menu exists only from step 3 onward, so these calls are skipped before that.
        if (m_menu != null)
            m_menu.pause();
    }

    @Override
    public void resume() {
        Logger.log(TAG, "resume");

        if (m_menu != null)
            m_menu.resume();
    }

    @Override
    public void hide() {
        Logger.log(TAG, "hide");

        // Hiding releases the game and menu, so the next show() rebuilds everything from step 0.
        dispose();
    }

    @Override
    public void dispose() {
        if (m_menu != null) {
            m_menu.dispose();
            m_menu = null;
        }

        if (m_game != null) {
            m_game.dispose();
            m_game = null;
        }

        // With the step back at 0, render() returns to the splash path instead of using the
        // released objects.
        m_flagInit = 0;
    }


    /**
     * These touch handlers defer to InputAdapter, which returns false, so events continue to the
     * menu and game processors.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return super.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return super.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return super.touchDragged(screenX, screenY, pointer);
    }

}
