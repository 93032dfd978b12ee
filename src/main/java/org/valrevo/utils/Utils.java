package org.valrevo.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Value;

import java.util.Calendar;

public class Utils {
	public static class Pair<A, B> {
		public A fst;
		public B snd;

		public Pair() {}

		public Pair(A fst, B snd) {
			this.fst = fst;
			this.snd = snd;
		}
	}

	public static class Tuple<A, B, C> {
		public A a;
		public B b;
		public C c;

		public Tuple(A a, B b, C c) {
			this.a = a;
			this.b = b;
			this.c = c;
		}
	}

	/** Lazy cell sizes as a fraction of an actor; for an Image the drawn (scaled) image box counts. */
	public static class CVal {
		public static Value percentWidth(final float percent, final Actor actor) {
			return new Value() {
				@Override
				public float get(Actor context) {
					if (!(actor instanceof Image)) return percent * actor.getWidth();
					((Image) actor).validate();
					return percent * ((Image) actor).getImageWidth();
				}
			};
		}

		public static Value percentHeight(final float percent, final Actor actor) {
			return new Value() {
				@Override
				public float get(Actor context) {
					if (!(actor instanceof Image)) return percent * actor.getHeight();
					((Image) actor).validate();
					return percent * ((Image) actor).getImageHeight();
				}
			};
		}
	}

	/** Natural size of a over b, per axis. */
	public static Vector2 sizeRate(Image a, Image b) {
		return new Vector2(a.getPrefWidth() / b.getPrefWidth(), a.getPrefHeight() / b.getPrefHeight());
	}

	public static Vector2 sizeRate(TextureRegion a, TextureRegion b) {
		return new Vector2((float) a.getRegionWidth() / b.getRegionWidth(), (float) a.getRegionHeight() / b.getRegionHeight());
	}

	/** A new font (libGDX's built-in lsans-15, scaled) whose line height is about size px; the caller disposes it. flag is unused. */
	public static BitmapFont getFont(int size, Color color, boolean flag) {
		BitmapFont font = new BitmapFont();
		font.getData().setScale(size / font.getLineHeight());
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		font.setColor(color);
		return font;
	}

	/** Today as year × 1000 + day of year: the day that the daily resets compare. */
	public static int today() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
	}

	/** The day stored under key, or defValue. Older versions stored the day of the month (1..31); that value still means today. */
	public static int storedDay(String key, int defValue) {
		int day = RemoteSettings.getInteger(key, defValue);
		return day == Calendar.getInstance().get(Calendar.DAY_OF_MONTH) ? today() : day;
	}

	/** 0 on bad input. */
	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Dots before the last one are thousands separators ("1.299.00" reads 1299); 0 on bad input. */
	public static float parseFloat(String s) {
		int i = s.lastIndexOf('.');
		if (i > 0) s = s.substring(0, i).replace(".", "") + s.substring(i);
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
