/*
 * Lazily creates one shared translation bundle from the internal i18n/text files and looks up
 * strings by the name of a Customization.TRKey constant. Whichever getInstance runs first fixes
 * the locale; later calls with a locale return the existing instance.
 */
package org.valrevo.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

import org.valrevo.app.Customization;

public class TR {
    private I18NBundle m_i18NBundle;
    private static TR instance;

    public static TR getInstance() {
        if (instance == null)
            instance = new TR(Locale.getDefault());
        return instance;
    }

    public static TR getInstance(Locale locale) {
        if (instance == null)
            instance = new TR(locale);
        return instance;
    }

    private TR(Locale locale) {
        m_i18NBundle = I18NBundle.createBundle(Gdx.files.internal("i18n/text"), locale);
    }

    public static String get(Customization.TRKey key){
        return TR.getInstance().m_i18NBundle.get(key.toString());
    }

}
