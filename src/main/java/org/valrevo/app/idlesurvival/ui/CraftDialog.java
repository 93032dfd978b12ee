/*
 * Lazily creates one shared dialog with the game menu's font and shows it through that menu;
 * show() calls create() first, so the stored menu is set before use.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import org.valrevo.app.Customization;
import org.valrevo.utils.ui.Menu;
import org.valrevo.utils.ui.UiDialog;

public class CraftDialog extends UiDialog {

	private static CraftDialog	m_instance;
	private static Menu		m_menu;


	public static void create() {
		if (m_instance == null) {
			m_menu = Customization.get().getGameMenu();
			m_instance = new CraftDialog(m_menu.getFont());
		}
	}

	private CraftDialog(BitmapFont font) {
		super(font);

	}

	public static void show() {
		create();
		m_menu.showDialog(m_instance);
	}

}
