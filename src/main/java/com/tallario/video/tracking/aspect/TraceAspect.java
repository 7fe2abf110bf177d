/*
 * Uses AspectJ around advice to report page open and close events to TrackPoint for activities and
 * fragments in the com.tallario packages. Activity onCreate and onDestroy and fragment
 * onResumeTracking and onPauseTracking are intercepted. Each advice reports first and then calls
 * proceed(), so the intercepted method runs after the event is sent. Activity opens and closes
 * each keep their own last class name and time in instance fields, which suppress repeats of the
 * same class within delayTime. Fragment events are reported on every call.
 */
package com.tallario.video.tracking.aspect;

import android.util.Log;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.CodeSignature;

@Aspect
public class TraceAspect {

    private static final String TAG = "TraceAspect";

    private long lastOpenTime;
    private long lastCloseTime;
    private String lastOpenActivityName;
    private String lastCloseActivityName;
    /**
     * Repeat window in milliseconds for the same activity class.
     */
    private long delayTime = 300l;

    @Pointcut("execution(* com.tallario..*Activity.onCreate(..))")
    public void activityOnCreatePointcut() {
    }

    @Pointcut("execution(* com.tallario..*Activity.onDestroy(..))")
    public void activityDestroyPointcut() {
    }

    @Pointcut("execution(* com.tallario..*Fragment.onResumeTracking(..))")
    public void fragmentOnResumePointcut() {
    }

    @Pointcut("execution(* com.tallario..*Fragment.onPauseTracking(..))")
    public void fragmentOnPausePointcut() {
    }

    @Pointcut("execution(* onClick(..))")
    public void onClickPointcut() {
    }

    @Around("activityOnCreatePointcut()")
    public void activityOpen(ProceedingJoinPoint joinPoint) throws Throwable {
        String key = joinPoint.getTarget().getClass().getName();
        Log.i(TAG, "activityOpen: " + key);
        // A different class is always reported, and the same class only once delayTime has passed.
        // For example, opens of one activity at 1000, 1200 and 1450 ms report only the first,
        // because lastOpenTime moves to each call's time even when the event is skipped.
        if (key != lastOpenActivityName) {
            TrackPoint.onPageOpen(key, null);
        } else {
            long nowTime = System.currentTimeMillis();
            if ((nowTime - lastOpenTime) >= delayTime) {
                TrackPoint.onPageOpen(key, null);
            }
        }
        lastOpenActivityName = key;
        lastOpenTime = System.currentTimeMillis();
        joinPoint.proceed();
    }

    @Around("fragmentOnResumePointcut()")
    public void fragmentOpen(ProceedingJoinPoint joinPoint) throws Throwable {
        String key = joinPoint.getTarget().getClass().getName();
        Log.i(TAG, "fragmentOpen: " + key + "\t");
        // The intercepted method's first argument must be a String; it is passed on as the
        // from-page id.
        TrackPoint.onPageOpen(key, (String) joinPoint.getArgs()[0]);
        joinPoint.proceed();
    }

    @Around("fragmentOnPausePointcut()")
    public void fragmentClose(ProceedingJoinPoint joinPoint) throws Throwable {
        String key = joinPoint.getTarget().getClass().getName();
        Log.i(TAG, "fragmentClose: " + key + "\t" + joinPoint.getThis());

        Object[] args = joinPoint.getArgs();
        // Parameter names come from the static signature and values from the runtime arguments, so
        // the two arrays line up by index.
        CodeSignature codeSignature = (CodeSignature) joinPoint.getStaticPart().getSignature();
        String[] parameterNames = codeSignature.getParameterNames();
        for (int i = 0; i < parameterNames.length; i++) {
            Log.e(TAG, parameterNames[i] + "," + args[i]);
        }

        TrackPoint.onPageClose(key, (String) args[0]);
        joinPoint.proceed();
    }

    @Around("activityDestroyPointcut()")
    public void activityClose(ProceedingJoinPoint joinPoint) throws Throwable {
        String key = joinPoint.getTarget().getClass().getName();
        Log.i(TAG, "activityClose: " + key);
        // Same repeat rule as activityOpen, using the separate close name and time so opens and
        // closes never suppress each other.
        if (key != lastCloseActivityName) {
            TrackPoint.onPageClose(key, null);
        } else {
            long nowTime = System.currentTimeMillis();
            if ((nowTime - lastCloseTime) >= delayTime) {
                TrackPoint.onPageClose(key, null);
            }
        }
        lastCloseActivityName = key;
        lastCloseTime = System.currentTimeMillis();
        joinPoint.proceed();
    }

}
