/*
 * Plays the game's sound effects and background music through libGDX Music objects. The
 * constructor maps every SoundId to a file handle and to a pool that lazily creates and reuses
 * Music instances, and it loads each background track as a looping Music. playFx goes through the
 * pool only while effects are enabled, and playMusic and stopMusic set up a crossfade that process
 * advances. process must be called regularly, because it also prunes idle pool instances. The
 * enabled flags are read and saved through RemoteSettings, so RemoteSettings.getInstance must have
 * run before construction.
 */
package org.valrevo.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SoundHelper {
    private static final String TAG = "SoundHelper";

    public enum SoundId {
        SoundPlane, SoundWood1, SoundWood2, SoundWood3, SoundGold1, SoundGold2, SoundGold3, SoundFishing
        , SoundCow, SoundCraftingTool, SoundResource, SoundResourceWood, SoundBushGet, SoundTap
        , SoundBuildingComplete, SoundAbilityUpgrade, SoundStartBuilding, SoundGetPaidAirdrop
        , SoundGetAirdrop, SoundAirdropDown, SoundRouletteProcess, SoundCharactersBuy, SoundCharactersBuy2
        , SoundWhipHit, SoundMagic

    }

    /**
     * Describes one effect file. maxThread caps how many overlapping instances its pool may create
     * and is 5 unless given; 0 or less makes the pool reuse a single instance.
     */
    public static class SoundDescr {
        String path;
        SoundId id;
        int maxThread;
        public SoundDescr(String _path, SoundId _id) {
            this(_path, _id, 5);
        }
        public SoundDescr(String _path, SoundId _id, int _maxThread) {
            path = _path;
            id = _id;
            maxThread = _maxThread;
        }
    }

    public enum MusicId {
        BgMusic_0
        ,BgMusic_1
    }

    public static class MusicDescr {
        String path;
        MusicId id;
        public MusicDescr(String _path, MusicId _id) {
            path = _path;
            id = _id;
        }

    }

    public static final String SOUND_MUSIC = "SoundMusic";
    public static final String SOUND_FX = "SoundFx";

    /**
     * Pool of Music instances for one effect. Each pair holds the nanoTime of its last play and
     * the Music; the pool grows up to m_maxSounds and shrinks in process once instances sit idle.
     */
    private class SPool {
        private final ArrayList<Utils.Pair<Long, Music>> m_sounds;
        private final FileHandle m_fileHandle;
        private final int m_maxSounds;
        private int m_lastIndex;
        private long m_lastTime;

        public SPool(SoundId id, int maxSounds) {
            m_maxSounds = maxSounds;
            m_sounds = new ArrayList<>();
            // Reads the outer map, so the constructor must fill m_fxFileHandle for this id before
            // creating the pool.
            m_fileHandle = m_fxFileHandle.get(id);
            m_lastIndex = -1;
        }

        /**
         * Returns null when libGDX cannot open the file; otherwise the new pair becomes the latest
         * index, so round-robin reuse continues after it.
         */
        private Utils.Pair<Long, Music> createSound(long val) {

            Music music;
            try {
                music = Gdx.audio.newMusic(m_fileHandle);
            } catch (GdxRuntimeException ex) {
                return null;
            }
            Utils.Pair<Long, Music> pair = new Utils.Pair<>(val, music);
            m_sounds.add(pair);
            m_lastIndex = m_sounds.size() - 1;
            Logger.log(TAG, "create sound " + m_fileHandle.toString());
            return pair;
        }

        public void play(float vol, boolean looping) {
            // Plays of the same effect closer than 70 ms apart are dropped: a second call 50 ms
            // after the first returns silently, while one 80 ms later proceeds.
            long curTime = System.nanoTime();
            long timeLag = (curTime - m_lastTime) / 1000000L;
            if(timeLag < 70)
                return;
            m_lastTime = curTime;

            Utils.Pair<Long, Music> pair = null;
            // With no cap, one instance is kept and stopped before being played again.
            if (m_maxSounds <= 0) {
                if (m_sounds.isEmpty())
                    pair = createSound(curTime);
                else {
                    pair = m_sounds.get(0);
                    if (pair.snd.isPlaying())
                        pair.snd.stop();
                }
            } else {
                // There is no break, so the last non-playing instance in the list is chosen.
                for(Utils.Pair<Long, Music> p : m_sounds){
                    if (!p.snd.isPlaying()) {
                        pair = p;
                    }
                }

                // When all instances are busy, a new one is added while under the cap; at the cap
                // the next index in turn is reused, wrapping to 0, and it gets the new volume and
                // looping flag.
                if (pair == null) {
                    if (m_sounds.size() < m_maxSounds)
                        pair = createSound(curTime);
                    else {
                        if (++m_lastIndex >= m_sounds.size())
                            m_lastIndex = 0;
                        pair = m_sounds.get(m_lastIndex);
                    }
                }
            }
            if (pair == null)
                return;
            // Recording the play time keeps this instance from being pruned by process for the
            // next 15 minutes.
            pair.fst = curTime;
            pair.snd.setVolume(vol);
            pair.snd.setLooping(looping);
            pair.snd.play();
        }

        /**
         * Only playing instances change; idle ones get their volume set again on their next play.
         */
        public void setVol(float vol) {
            for(Utils.Pair<Long, Music> p : m_sounds){
                if (p.snd.isPlaying()) {
                    p.snd.setVolume(vol);
                }
            }
        }

        public void stopFx() {
            for(Utils.Pair<Long, Music> p : m_sounds){
                if (p.snd.isPlaying()) {
                    p.snd.stop();
                }
            }
        }

        public void process() {
            long curTime = System.nanoTime();
            for (Iterator<Utils.Pair<Long, Music>> it = m_sounds.iterator(); it.hasNext();){
                Utils.Pair<Long, Music> p = it.next();
                // 900000 ms is 15 minutes; an instance is disposed and removed only if that long
                // has passed since its last play and it is not playing.
                long timeLag = (curTime - p.fst) / 1000000L;
                if (timeLag > 900000 && !p.snd.isPlaying()) {
                    p.snd.dispose();
                    Logger.log(TAG, "remove sound " + m_fileHandle.toString());
                    it.remove();
                }
            }
        }

        public void dispose() {
            for(Utils.Pair<Long, Music> p : m_sounds){
                p.snd.dispose();
            }
            m_sounds.clear();
        }
    }

    private final Map<MusicId, Music> m_musicArr;
    private final Map<SoundId, SPool> m_fxArr;
    private final Map<SoundId, FileHandle> m_fxFileHandle;

    private long m_timeProcess;
    private long m_timeVolumeControl;
    /**
     * Crossfade progress from 0 to 1: m_musicUp fades in with it and m_musicDown fades out with
     * its complement while m_flagVolumeControl is set.
     */
    private float m_valueVolumeControl;
    private boolean m_flagVolumeControl;
    private Music m_musicUp;
    private Music m_musicDown;
    private boolean m_soundMusic;
    private boolean m_soundFx;
    private float m_defaultVolume;

    public SoundHelper() {
        m_musicArr = new HashMap<>();
        m_fxArr = new HashMap<>();
        m_fxFileHandle = new HashMap<>();

        SoundDescr sDescr[] = {
                new SoundDescr("s_plane.mp3", SoundId.SoundPlane),
                new SoundDescr("s_wood_1.wav", SoundId.SoundWood1),
                new SoundDescr("s_wood_2.wav", SoundId.SoundWood2),
                new SoundDescr("s_wood_3.wav", SoundId.SoundWood3),
                new SoundDescr("s_gold_1.wav", SoundId.SoundGold1),
                new SoundDescr("s_gold_2.wav", SoundId.SoundGold2),
                new SoundDescr("s_gold_3.wav", SoundId.SoundGold3),
                new SoundDescr("s_fishing.wav", SoundId.SoundFishing),
                new SoundDescr("s_cow.wav", SoundId.SoundCow),
                new SoundDescr("s_crafting_tool.wav", SoundId.SoundCraftingTool),
                new SoundDescr("s_resource.wav", SoundId.SoundResource),
                new SoundDescr("s_resource_wood.wav", SoundId.SoundResourceWood),
                new SoundDescr("s_bush_get.wav", SoundId.SoundBushGet),
                new SoundDescr("s_tap.wav", SoundId.SoundTap),
                new SoundDescr("s_building_complete.wav", SoundId.SoundBuildingComplete),
                new SoundDescr("s_ability_upgrade.wav", SoundId.SoundAbilityUpgrade),
                new SoundDescr("s_start_building.wav", SoundId.SoundStartBuilding),
                new SoundDescr("s_get_paid_airdrop.wav", SoundId.SoundGetPaidAirdrop),
                new SoundDescr("s_get_airdrop.wav", SoundId.SoundGetAirdrop),
                new SoundDescr("s_airdrop_down.wav", SoundId.SoundAirdropDown),
                new SoundDescr("s_roulette_process.wav", SoundId.SoundRouletteProcess),
                new SoundDescr("s_characters_buy.wav", SoundId.SoundCharactersBuy),
                new SoundDescr("s_characters_buy2.wav", SoundId.SoundCharactersBuy2),
                new SoundDescr("s_whip_hit.wav", SoundId.SoundWhipHit),
                new SoundDescr("s_magic.wav", SoundId.SoundMagic),
        };

        MusicDescr mDescr[] = {
                new MusicDescr("bg_music_0.mp3", MusicId.BgMusic_0),
                new MusicDescr("bg_music_1.mp3", MusicId.BgMusic_1),
        };

        for (SoundDescr it : sDescr) {
            FileHandle fh = Gdx.files.internal("sounds/" + it.path);
            m_fxFileHandle.put(it.id, fh);
            SPool sp = new SPool(it.id, it.maxThread);
            m_fxArr.put(it.id, sp);
        }

        for (MusicDescr it : mDescr) {
            // Tracks are opened eagerly and looped, whereas an effect's Music is only created on
            // its first play.
            Music m = Gdx.audio.newMusic(Gdx.files.internal("sounds/" + it.path));
            m.setLooping(true);
            m_musicArr.put(it.id, m);
        }

        m_soundMusic = RemoteSettings.getBoolean(SOUND_MUSIC, true);
        m_soundFx = RemoteSettings.getBoolean(SOUND_FX, true);
        m_timeProcess = System.nanoTime();
        m_timeVolumeControl = m_timeProcess;
        m_flagVolumeControl = false;
        m_musicUp = null;
        m_musicDown = null;
        // Full music volume; the crossfade scales this, so tracks never exceed 0.65.
        m_defaultVolume = 0.65f;
    }

    public boolean getSoundMusicEnable() {
        return m_soundMusic;
    }

    public boolean getSoundFxEnable() {
        return m_soundFx;
    }

    /**
     * Starts the track at volume 0 and keeps the first other playing track as the one to fade out,
     * stopping any further playing tracks; process then ramps both volumes.
     */
    public void playMusic(MusicId id) {
        if(!m_soundMusic)
            return;
        Music music = m_musicArr.get(id);
        if (music == null)
            return;

        boolean foundDownMusic = false;
        for (Music m : m_musicArr.values()) {
            if(!m.isPlaying()) {
                continue;
            }
            if (foundDownMusic ) {
                m.stop();
            }
            else {
                foundDownMusic = true;
                m_musicDown = m;
            }
        }
        m_flagVolumeControl = true;
        m_valueVolumeControl = 0;

        m_musicUp = music;
        m_musicUp.setVolume(0);
        m_musicUp.play();
    }

    /**
     * Fades the track out through process instead of stopping it at once, and runs even when music
     * is disabled.
     */
    public void stopMusic(MusicId id) {
        Music music = m_musicArr.get(id);
        if (music == null)
            return;
        m_flagVolumeControl = true;
        m_valueVolumeControl = 0;

        m_musicDown = music;
        m_musicUp = null;
    }

    public void stopMusic() {
        for (Music m : m_musicArr.values()) {
            m.stop();
        }
    }

    /**
     * Disabling cancels any crossfade and stops every track at once; enabling does not restart
     * music, which needs another playMusic.
     */
    public void setSoundMusicEnable(boolean value) {
        if(m_soundMusic != value){
            m_soundMusic = value;
            if(!m_soundMusic) {
                m_flagVolumeControl = false;
                stopMusic();
            }
            RemoteSettings.putBoolean(SOUND_MUSIC, m_soundMusic);
        }
    }

    public void setSoundFxEnable(boolean value){
        if(m_soundFx != value){
            m_soundFx = value;
            RemoteSettings.putBoolean(SOUND_FX, m_soundFx);
        }
    }

    public void setVolFx(SoundId id, float vol) {
        SPool sp = m_fxArr.get(id);
        if(sp == null)
            return;
        sp.setVol(vol);
    }

    public enum SoundGroupId {SWood, SGold}

    /**
     * Picks one of three variants with roughly equal chances: above 0.65 the first, above 0.33 the
     * second, otherwise the third. Wood plays at 0.3 to 0.65 and gold at 0.2 to 0.55, both scaled
     * by 0.99.
     */
    public void playFxRandom(SoundGroupId id) {
        float rnd = (float) (java.lang.Math.random());
        switch(id){
            case SWood:
                if(rnd > 0.65f)
                    playFxRandVol(SoundHelper.SoundId.SoundWood1, 0.99f);
                else if(rnd > 0.33f)
                    playFxRandVol(SoundHelper.SoundId.SoundWood2, 0.99f);
                else
                    playFxRandVol(SoundHelper.SoundId.SoundWood3, 0.99f);
                break;
            case SGold:
                if(rnd > 0.65f)
                    playFxRandVol(SoundHelper.SoundId.SoundGold1, 0.2f, 0.99f);
                else if(rnd > 0.33f)
                    playFxRandVol(SoundHelper.SoundId.SoundGold2, 0.2f, 0.99f);
                else
                    playFxRandVol(SoundHelper.SoundId.SoundGold3, 0.2f, 0.99f);
                break;
        }
    }

    public void stopFx(SoundId id){
        SPool sp = m_fxArr.get(id);
        if (sp == null) {
            return;
        }
        sp.stopFx();
    }

    public void playFx(SoundId id, float vol, boolean looping) {
        if(!m_soundFx)
            return;

        SPool sp = m_fxArr.get(id);
        if (sp == null) {
            return;
        }
        sp.play(vol, looping);
    }

    public void playFx(SoundId id, float vol) {
        playFx(id, vol, false);
    }


    public void playFx(SoundId id, boolean looping) {
        playFx(id, 1, looping);
    }
    public void playFx(SoundId id) {
        playFx(id, 1);
    }

    public void playFxRandVol(SoundId id) {
        playFxRandVol(id, 1);
    }

    public void playFxRandVol(SoundId id, float maxVol) {
        playFxRandVol(id, 0.3f, maxVol);
    }

    /**
     * maxVol scales the volume rather than capping it: the result is minVol plus up to 0.35, times
     * maxVol. For example, minVol 0.2, maxVol 0.99 and a random 0.5 give (0.2 + 0.175) × 0.99 =
     * 0.37125.
     */
    public void playFxRandVol(SoundId id, float minVol, float maxVol) {
        float vol = (float) (minVol + java.lang.Math.random() * (0.35f));
        vol *= maxVol;
        playFx(id, vol);
    }

    /**
     * Releases every track and empties every pool; the maps keep their entries.
     */
    public void dispose() {
        for (Music m : m_musicArr.values()) {
            m.dispose();
        }
        for (SPool sp : m_fxArr.values()) {
            sp.dispose();
        }
    }

    /**
     * Meant to be called every frame: once a second it lets each pool prune idle instances, and
     * every 100 ms it advances the crossfade.
     */
    public void process() {
        long curTime = System.nanoTime();

        long timeLag = (curTime - m_timeProcess) / 1000000L;
        if (timeLag >= 1000) {
            m_timeProcess = curTime;
            for (SPool sp : m_fxArr.values()) {
                sp.process();
            }
        }

        timeLag = (curTime - m_timeVolumeControl) / 1000000L;
        if (timeLag >= 100) {
            m_timeVolumeControl = curTime;
            if(m_flagVolumeControl) {
                // Each 100 ms step adds 0.05, so a fade takes about 20 steps, or two seconds;
                // halfway through, both tracks play at 0.65 × 0.5 = 0.325. Clamping to 1 ends the
                // fade.
                m_valueVolumeControl += 0.05f;
                if(m_valueVolumeControl >= 1.0f) {
                    m_valueVolumeControl = 1.0f;
                    m_flagVolumeControl = false;
                }
                if(m_musicUp != null){
                    m_musicUp.setVolume(m_defaultVolume * m_valueVolumeControl);
                }
                if(m_musicDown != null){
                    float v = 1.0f - m_valueVolumeControl;
                    // The outgoing track is stopped once its share reaches 0, at the end of the
                    // fade.
                    if(v <= 0)
                        m_musicDown.stop();
                    else
                        m_musicDown.setVolume(m_defaultVolume * v);
                }
            }
        }
    }
}
