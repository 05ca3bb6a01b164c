/*
 * Plays a course's audio through MediaPlayer and keeps page and pen event notifications in step
 * with it. A runnable on a worker thread polls the player once a second. While the position
 * advances, it posts a tick to the main thread that notifies second listeners and increments
 * currentSecond. A java.util.Timer task runs every 200 ms, turns currentSecond into a millisecond
 * position, picks the current page from the course timeline and posts page and pen notifications
 * to the main thread. Calls go setCourse, prepare, then start, with pause, resume, seekTo and stop
 * in between and release last.
 */
package com.obbelix.courseplayback.parser;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.obbelix.courseplayback.entities.CoursePackage;
import com.obbelix.courseplayback.entities.PenEvent;
import com.obbelix.courseplayback.entities.PenEventMaper;
import com.obbelix.courseplayback.entities.PlaybackItem;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackController {
    private static final String TAG = PlaybackController.class.getSimpleName();
    public interface PenEventListener {
        public void onPenEvent(PenEvent event);
    }

    public interface PageListener {
        public void onPageChanged(int pageIndex);
    }

    public interface SecondListener {
        public void onSecond(int second);
    }

    public interface SeekListener {
        public void onSeek(int second, boolean endSeek);
    }

    public interface BufferingListener {
        public void onBufferingUpdate(PlaybackController controller, int percent);
    }

    public interface PreparedListener {
        public void onPrepared(PlaybackController controller);
    }

    public interface PlaybackCompletionListener {
        public void onCompletion(PlaybackController controller);
    }

    public interface PlaybackErrorListener {
        public void onError(PlaybackController controller, int what);
    }

    private List<Object> pendingObjects = Collections.synchronizedList(new LinkedList<Object>());
    private List<PageListener> pageListeners = Collections.synchronizedList(new LinkedList<PageListener>());
    private List<PenEventListener> penEventListeners = Collections.synchronizedList(new LinkedList<PenEventListener>());
    private List<SecondListener> secondListeners = Collections.synchronizedList(new LinkedList<SecondListener>());
    private List<BufferingListener> bufferingListeners = Collections.synchronizedList(new LinkedList<BufferingListener>());
    private List<SeekListener> seekListeners = Collections.synchronizedList(new LinkedList<SeekListener>());
    private List<PreparedListener> preparedListeners = Collections.synchronizedList(new LinkedList<PreparedListener>());
    private List<PlaybackCompletionListener> completionListeners = Collections.synchronizedList(new LinkedList<PlaybackCompletionListener>());
    private List<PlaybackErrorListener> errorListeners = Collections.synchronizedList(new LinkedList<PlaybackErrorListener>());
    /**
     * Last position read from the player, in ms; the worker poll writes it, and completion and
     * release reset it to 0.
     */
    private int currentPositionMs;

    /**
     * Position in ms at the previous timer tick, and the exclusive start of the next pen event
     * window; -1 before the first tick, so that an event at 0 ms is in the first window.
     */
    private int lastSecondMs = -1;

    /**
     * Static, unlike the completion and error handlers, because it only passes the callback on and
     * touches no controller state.
     */
    public static class MediaPreparedHandler implements MediaPlayer.OnPreparedListener {
        private PlaybackController controller;
        private List<PreparedListener> listeners;
        public MediaPreparedHandler(PlaybackController controller, List<PreparedListener> listeners) {
            this.controller = controller;
            this.listeners = listeners;
        }
        @Override
        public void onPrepared(MediaPlayer mp) {
            for (PreparedListener listener : listeners) {
                listener.onPrepared(controller);
            }
        }
    }

    public static class MediaBufferingHandler implements MediaPlayer.OnBufferingUpdateListener{
        private PlaybackController controller;
        private List<BufferingListener> listeners;
        public MediaBufferingHandler(PlaybackController controller, List<BufferingListener> listeners) {
            this.controller = controller;
            this.listeners = listeners;
        }
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            for (BufferingListener listener : listeners) {
                listener.onBufferingUpdate(controller, percent);
            }
        }
    }

    /**
     * An inner class so it can reset the outer controller's counters; its controller field is only
     * handed to listeners.
     */
    public class MediaCompletionHandler implements MediaPlayer.OnCompletionListener {
        private PlaybackController controller;
        private List<PlaybackCompletionListener> listeners;
        public MediaCompletionHandler(PlaybackController controller,
                List<PlaybackCompletionListener> listeners) {
            this.controller = controller;
            this.listeners = listeners;
        }
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Resets every counter so a later start plays from 0 on page 0. notifySeek reschedules
            // the 200 ms task, but that task does nothing while currentSecond is 0, because it
            // only works when the position is above 0.
            stopTicking();
            currentSecond = 0;
            progress = 0;
            currentPositionMs = 0;
            lastPositionMs = 0;
            lastSecondMs = -1;
            currentPage = 0;
            notifySeek(currentSecond, false);
            notifyPageChanged(0);
            for (PlaybackCompletionListener listener : listeners) {
                listener.onCompletion(controller);
            }
        }
    }

    public class MediaErrorHandler implements MediaPlayer.OnErrorListener {
        private PlaybackController controller;
        private List<PlaybackErrorListener> listeners;
        public MediaErrorHandler(PlaybackController controller,
                List<PlaybackErrorListener> listeners) {
            this.controller = controller;
            this.listeners = listeners;
        }
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            for (PlaybackErrorListener listener : listeners) {
                listener.onError(controller, what);
            }
            stopTicking();
            // Returning false tells MediaPlayer the error was not handled, so MediaPlayer then
            // calls the completion listener, which resets the controller to the start.
            return false;
        }
    }

    /**
     * Seconds of playback, counted by secondTickRunnable or set directly by seekTo and start. The
     * timer task multiplies it by 1000 to get its position, so page and pen timing move in
     * one-second steps.
     */
    private int currentSecond;

    private void notifyPageChanged(int newPage) {
        for (PageListener listener : pageListeners) {
            listener.onPageChanged(newPage);
        }
    }

    /**
     * Every seek notification replaces the 200 ms position task.
     */
    private void notifySeek(int newTime, boolean endSeek) {
        if (positionTask != null) positionTask.cancel();
        positionTask = new PositionTimerTask();
        timer.schedule(positionTask, 0, 200);
        for (SeekListener listener : seekListeners) {
            listener.onSeek(newTime, endSeek);
        }
    }

    private void notifyPenEvent(PenEvent penEvent) {
        for (PenEventListener listener : penEventListeners) {
            listener.onPenEvent(penEvent);
        }
    }

    private void notifySecond(int second) {
        for (SecondListener listener : secondListeners) {
            listener.onSecond(second);
        }
    }

    private Runnable secondTickRunnable = new Runnable() {
        @Override
        public void run() {
            // Listeners get the value before the increment: at 5 they receive 5, and the counter
            // becomes 6.
            notifySecond(currentSecond++);
        }
    };

    // Polls the player once a second and advances the second counter while playback moves.
    private Runnable positionRunnable = new Runnable() {
        @Override
        public void run() {
            currentPositionMs = mediaPlayer.getCurrentPosition();
            // A second is counted only when the player moved since the last poll, so a paused or
            // stalled player does not advance currentSecond. The counter follows the number of
            // advancing polls, not the reported position.
            if (currentPositionMs > lastPositionMs) {
                mainHandler.post(secondTickRunnable);
            }
            lastPositionMs = currentPositionMs;
            // Reschedules itself; the chain ends only when stopTicking removes the pending post.
            workHandler.postDelayed(positionRunnable, 1000);
        }
    };

    private Timer timer;
    private TimerTask positionTask;
    private void startTicking() {
        // Cancelling first keeps a second PositionTimerTask from running beside the old one on the
        // shared Timer.
        if (positionTask != null) positionTask.cancel();
        positionTask = new PositionTimerTask();
        timer.schedule(positionTask, 0, 200);
        workHandler.post(positionRunnable);
    }

    private void stopTicking() {
        if (positionTask != null) {
            positionTask.cancel();
            positionTask = null;
        }
        workHandler.removeCallbacks(positionRunnable);
        // Removing queued second ticks stops a tick posted just before the stop from advancing
        // currentSecond afterwards.
        mainHandler.removeCallbacks(secondTickRunnable);
    }

    /**
     * These are the CoursePackage's own timeline and pen map, not copies, and the timer task reads
     * them on the Timer thread.
     */
    private List<PlaybackItem> timeline;
    private PenEventMaper penEventMaper;
    private CoursePackage course;

    /**
     * Set true as soon as prepareAsync has been issued, not when onPrepared arrives; setCourse and
     * release reset it.
     */
    private boolean prepared = false;

    // Finds the current page and dispatches the pen events reached since the previous tick.
    class PositionTimerTask extends TimerTask {
        @Override
        public void run() {
            // With currentSecond at 0 the position is 0, so the whole task is skipped and the page
            // and window stay unchanged.
            int position = currentSecond * 1000;
            if (position > 0) {
                // Scans from the end for the last category 0 item at or before the position. With
                // page turns at 0 ms (page 0) and 5000 ms (page 1), position 7000 selects page 1.
                // Category 1 items are passed over.
                int index = timeline.size() - 1;
                while (index >= 0) {
                    PlaybackItem record = timeline.get(index);
                    if (record.getCategory() == 0) {
                        if ((int) record.getTime() <= position) {
                            int pageIndex = record.getPage();
                            if (pageIndex != currentPage) {
                                currentPage = pageIndex;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads currentPage when the runnable runs on the main
                                        // thread, not when it was posted.
                                        notifyPageChanged(currentPage);
                                    }
                                });
                            }
                            break;
                        }
                    }
                    index--;
                }
                List<PenEvent> events = penEventMaper.getPenEventByPageIndex(currentPage);
                if (events != null) {
                    for (final PenEvent penEvent : events) {
                        // Stops at the first event later than the position, so later events in the
                        // page's list are not visited on this tick.
                        if (penEvent.time > position) {
                            break;
                        }
                        // The window is (lastSecondMs, position], e.g. 7001 to 8000 when the
                        // second moves from 7 to 8.
                        if (((int) penEvent.time > lastSecondMs) && ((int) penEvent.time <= position)) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyPenEvent(penEvent);
                                }
                            });
                        }
                    }
                }
                // Closing the window here means the other ticks within the same second see an
                // empty window, e.g. (8000, 8000], so no event is sent twice.
                lastSecondMs = position;
            }
        }
    }

    private int currentPage = 0;
    /**
     * mainHandler delivers notifications on the main thread; workHandler runs the position poll on
     * the media_thread HandlerThread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread handlerThread;
    private Handler workHandler;
    /**
     * Fraction of the duration asked for by seekTo, e.g. seekTo(30, 120) gives 0.25. start applies
     * it only while seekPending is true.
     */
    private float progress = 0;
    /**
     * Position at the previous one-second poll, compared with currentPositionMs to decide whether
     * to count a second.
     */
    private int lastPositionMs;
    private MediaPlayer mediaPlayer;
    /**
     * The progress seek in start() happens at most once per controller, and only for a seek the
     * player did not accept.
     */
    private boolean seekPending = true;
    /**
     * Creates a non-looping player on the music stream, the Timer and a started media_thread
     * worker whose looper backs workHandler.
     */
    public PlaybackController(Context context) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(false);
        timer = new Timer();
        handlerThread = new HandlerThread("media_thread");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Call after setCourse, because prepareAsync needs a data source. All player callbacks are
     * registered before preparing so that onPrepared is not missed. An IllegalStateException from
     * prepareAsync becomes a plain Exception and leaves prepared unchanged.
     */
    public void prepare() throws Exception {
        mediaPlayer.setOnPreparedListener(new MediaPreparedHandler(this, preparedListeners));
        mediaPlayer.setOnCompletionListener(new MediaCompletionHandler(this, completionListeners));
        mediaPlayer.setOnErrorListener(new MediaErrorHandler(this, errorListeners));
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                int newTime = currentSecond * 1000;
                // Compares the sought position with the end of the last window to detect a
                // backward seek. At lastSecondMs 60000, a seek to 30 s gives 30000: the window
                // reopens from -1 and the page returns to 0, so the next tick reselects the page
                // and replays pen events up to 30000.
                if (newTime < lastSecondMs) {
                    notifySeek(newTime / 1000, false);
                    lastSecondMs = -1;
                    currentPage = 0;
                    notifyPageChanged(currentPage);
                } else {
                    // A forward seek keeps the window, so the next tick sends every event of the
                    // current page between the old and new positions, e.g. (60000, 90000].
                    notifySeek(newTime / 1000, true);
                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaBufferingHandler(this, bufferingListeners));
        try {
            mediaPlayer.prepareAsync();
            prepared = true;
        } catch (IllegalStateException e) {
            throw new Exception();
        }
    }


    /**
     * Cancels the timer task, which onSeekComplete restores through notifySeek. If the player
     * rejects the seek with IllegalStateException, currentSecond and seekPending stay unchanged,
     * so start later seeks to progress times the duration.
     */
    public void seekTo(final int second, final int total) {
        progress = (float) second / total;
        try {
            if(positionTask != null) positionTask.cancel();
            mediaPlayer.seekTo(second * 1000);
            currentSecond = second;
            seekPending = false;
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Must come before prepare: the course name is given to setDataSource as the media source, and
     * prepared is reset so that start waits for a new prepare.
     */
    public void setCourse(CoursePackage course) throws IOException {
        this.course = course;
        mediaPlayer.setDataSource(course.getCourseName());
        timeline = course.getTimeline();
        penEventMaper = course.getPenEvents();
        prepared = false;
    }

    /**
     * Null listeners are ignored; every add method below does the same.
     */
    public void addBufferingListener(BufferingListener listener) {
        if (listener != null) {
            bufferingListeners.add(listener);
        }
    }

    public void addPageListener(PageListener listener) {
        if (listener != null) {
            pageListeners.add(listener);
        }
    }

    public void addPenEventListener(PenEventListener listener) {
        if (listener != null) {
            penEventListeners.add(listener);
        }
    }

    public void addErrorListener(PlaybackErrorListener listener) {
        if (listener != null) {
            errorListeners.add(listener);
        }
    }

    public void addCompletionListener(PlaybackCompletionListener listener) {
        if (listener != null) {
            completionListeners.add(listener);
        }
    }

    public void addSecondListener(SecondListener listener) {
        if (listener != null) {
            secondListeners.add(listener);
        }
    }

    public void addPreparedListener(PreparedListener listener) {
        if(listener != null){
            preparedListeners.add(listener);
        }
    }

    public void addSeekListener(SeekListener listener) {
        if (listener != null) {
            seekListeners.add(listener);
        }
    }

    /**
     * Needs prepared and a course, and returns false if the player throws on start. The one-time
     * progress seek covers an earlier seekTo that failed: progress 0.25 with a 200000 ms duration
     * seeks to 50000 ms and sets currentSecond to 50.
     */
    public boolean start() {
        boolean success = false;
        if (prepared && course != null) {
            try {
                mediaPlayer.start();
                success = true;
            } catch (IllegalStateException e) {
            }
            if (success) {
                if (progress > 0.000001 && seekPending) {
                    int newTime = (int) (mediaPlayer.getDuration() * progress);
                    mediaPlayer.seekTo(newTime);
                    currentSecond = newTime / 1000;
                    seekPending = false;
                }
                startTicking();
            }
        }
        return success;
    }


    /**
     * Stops ticking but keeps currentSecond, so resume continues counting from the same second.
     */
    public void pause() {
        if (prepared) {
            try {
                mediaPlayer.pause();
            } catch (IllegalStateException e) {
            }
            stopTicking();
        }
    }

    public void resume() {
        if (prepared && course != null) {
            try {
                mediaPlayer.start();
                // Ticking restarts only if the player started without throwing.
                startTicking();
            } catch (IllegalStateException e) {
            }
        }
    }

    public int getCurrentSecond() {
        return currentSecond;
    }


    public boolean isPlaying() {
        if (prepared) {
            try {
                return mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Stops ticking, and stops the player only if it is playing; counters and page are left as
     * they are. Nothing happens before prepare.
     */
    public void stop() {
        if (prepared) {
            stopTicking();
            if (mediaPlayer.isPlaying()) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                }
            }
        }
    }

    /**
     * The final call: it cancels the Timer, drops all listeners, releases the player and quits the
     * worker thread, so the controller cannot be started again.
     */
    public void release() {
        stopTicking();
        prepared = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        pendingObjects.clear();
        pageListeners.clear();
        penEventListeners.clear();
        secondListeners.clear();
        bufferingListeners.clear();
        seekListeners.clear();
        preparedListeners.clear();
        completionListeners.clear();
        errorListeners.clear();
        mediaPlayer.release();
        mediaPlayer = null;
        handlerThread.quit();
        currentSecond = 0;
        progress = 0;
        currentPositionMs = 0;
        lastPositionMs = 0;
    }

    public int getDurationSeconds() {
        // Integer division truncates, e.g. 125900 ms gives 125 s.
        return mediaPlayer.getDuration() / 1000;
    }
}
