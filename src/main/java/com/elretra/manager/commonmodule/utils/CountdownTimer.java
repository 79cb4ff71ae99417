/*
 * Runs a one-second RxJava tick stream that starts as soon as the object is built, and either
 * counts down from a given number of seconds to zero or counts up from zero to it. Each tick is
 * moved to the Android main thread, mapped to the value to show, and handed to the listener as
 * both a number and formatted text. Reaching the end disposes the stream and then calls onFinish.
 * The static formatTime and padTwoDigits turn a second count into mm:ss or hh:mm:ss text.
 */
package com.elretra.manager.commonmodule.utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class CountdownTimer {

    /**
     * Read on every tick, so it may be set or replaced after construction. While it is null, ticks
     * still run and the timer still finishes, but nobody is told.
     */
    public CountdownListener listener;
    private Disposable disposable;

    /**
     * Negative seconds are clamped to 0, which makes both modes finish on the first tick, because
     * that tick emits 0.
     */
    public CountdownTimer(int seconds, final boolean countDown) {
        final long total = seconds < 0 ? 0 : seconds;

        // interval emits 0, 1, 2 and so on with no initial delay; for a countdown of 3 the map
        // turns these into 3, 2, 1, 0.
        disposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        if (countDown)
                            return total - aLong;
                        return aLong;
                    }
                })
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long seconds) throws Exception {
                        if (listener != null) {
                            listener.onTickText(formatTime(seconds));
                            listener.onTick(seconds);
                        }
                        // Cancelling inside the tick stops later emissions, and onFinish still
                        // runs afterwards within this same call. Counting up with total 2 shows 0,
                        // 1, 2 and finishes on 2.
                        if (countDown) {
                            if (seconds <= 0) {
                                cancel();
                                if (listener != null) listener.onFinish();
                            }
                        } else {
                            if (seconds >= total) {
                                cancel();
                                if (listener != null) listener.onFinish();
                            }
                        }

                    }
                }).doOnError(new Consumer<Throwable>() {
                    // Exceptions thrown in map or in the tick callbacks arrive here, and only
                    // their message text is passed on.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (listener != null) listener.onError(throwable.getMessage());
                    }
                })
                .subscribe();
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * Values of 0 or below give "00:00". Under 3600 seconds the result is mm:ss, so 125 gives
     * "02:05". From 3600 up it is hh:mm:ss: 3725 gives hour 1, minute 62 % 60 = 2 and second 3725
     * - 3600 - 120 = 5, which is "01:02:05". From 100 hours up the text is capped at "99:59:59".
     */
    public static String formatTime(Long seconds) {
        if (seconds <= 0)
            return "00:00";
        if (seconds / 60 < 60) {
            long s = seconds % 60;
            return padTwoDigits(seconds / 60) + ":" + padTwoDigits(s);
        } else {
            long s = seconds;
            long min = s / 60;
            long hour = min / 60;
            if (hour > 99)
                return "99:59:59";
            long min2 = min % 60;
            long second = s - hour * 3600 - min2 * 60;
            return padTwoDigits(hour) + ":" + padTwoDigits(min2) + ":" + padTwoDigits(second);
        }
    }

    /**
     * Adds a leading zero only for 0 to 9: 7 gives "07", 42 stays "42" and -3 stays "-3".
     */
    public static String padTwoDigits(long value) {
        if (value >= 0
                && value < 10) {
            return "0" + Long.toString(value);
        } else {
            return "" + value;
        }

    }

    /**
     * Disposing stops further ticks, and no onFinish follows a cancel made from outside.
     */
    public void cancel() {
        if (disposable != null) disposable.dispose();
    }

    public interface CountdownListener {
        void onFinish();

        void onTick(long seconds);

        void onTickText(String formattedTime);

        void onError(String message);
    }

}
