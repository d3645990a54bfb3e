/*
 * Subclass of AudioService that changes only the action strings its getters report and answers
 * true to playsDownloads. Command intents built from these getters therefore carry the soundboard
 * action names instead of the base service's.
 */
package net.mivorio.dev354080.app396480;

/**
 * The playback service of the soundboard screen (Audio48572), which binds it with
 * {@link #ACTION_START} and then sends the actions it asks this class for to this class. Its own
 * action names keep its commands apart from those of the other screens' AudioService.
 */
public class SoundboardService extends AudioService {

    /**
     * Public so the screen can name it when binding. The five command actions stay private and are
     * reached only through the getters below.
     */
    public static final String ACTION_START = PACKAGE + ".soundboard.action.START";
    private static final String SOUNDBOARD_PLAY = PACKAGE + ".soundboard.action.PLAY";
    private static final String SOUNDBOARD_PAUSE = PACKAGE + ".soundboard.action.PAUSE";
    private static final String SOUNDBOARD_STOP = PACKAGE + ".soundboard.action.STOP";
    private static final String SOUNDBOARD_NEXT = PACKAGE + ".soundboard.action.NEXT";
    private static final String SOUNDBOARD_PREVIOUS = PACKAGE + ".soundboard.action.PREVIOUS";

    /** The soundboard's "download and play" is the one request for AUTOPLAY. */
    @Override
    boolean playsDownloads() {
        return true;
    }

    @Override
    public String getPlayAction() {
        return SOUNDBOARD_PLAY;
    }

    @Override
    public String getPauseAction() {
        return SOUNDBOARD_PAUSE;
    }

    @Override
    public String getStopAction() {
        return SOUNDBOARD_STOP;
    }

    @Override
    public String getNextAction() {
        return SOUNDBOARD_NEXT;
    }

    @Override
    public String getPreviousAction() {
        return SOUNDBOARD_PREVIOUS;
    }
}
