/*
 * Static bridge between Java and the native library: it declares the native input, rendering and
 * activity-lifecycle entry points, and keeps the current GameActivity in an ActivityHolder that
 * other classes reach through getActivity and post. Each time tickTask is issued, it advances the
 * game view and then runs the native main-thread update.
 */
package com.welletec.android.library;

public class Gateway 
{
	static
	{
		// Loading here as well lets the natives bind whichever of FatApp or Gateway is initialized
		// first.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("FatApp");
	}
	
	public static UpdateAction tickTask = new UpdateAction() {

		@Override
		public void Action() {
			Gateway.getActivity().gameView.onTick();
			mainThreadUpdate();
		}};

	static native void mainThreadUpdate();

	public static InputState inputState = null;
	
	public static native void inputActivityPauseResume(boolean isPause);

	public static native void inputTouchEvent(
		float time,
		int type,
		float x,
		float y );

	public static native void inputAccelerometerUpdate(
		float x,
		float y,
		float z );

	public static native void inputBackButtonPress( float time );
	public static native void inputOptionsButtonPress( float time );
	
	public static native void inputResponseToAskForReview( int response );

	private static native void nativeActivityCreate( Class gateway, final Object activity );
	private static native void nativeActivityDestroy();
	
	public static native void onRenderSurfaceCreated();
	public static native void onRenderSurfaceChanged( int width, int height, int rot );
	public static native boolean onRenderDrawFrame();
	
	private static ActivityHolder activityHolder = new ActivityHolder();
	
	public static GameActivity getActivity()
	{
		return activityHolder.getActivity();
	}
	
	public static void setActivity( GameActivity activity )
	{
		activityHolder.setActivity( activity );
	}
	
	public static void post( Runnable runnable )
	{
		activityHolder.post( runnable );
	}

	public static void postDelayed( Runnable runnable, int delay )
	{
		activityHolder.postDelayed( runnable, delay );
	}
	
	/**
	 * setActivity must come first, or native code receives a null activity; NativeGateway.class is
	 * passed along with it.
	 */
	public static void onActivityCreate()
	{
		nativeActivityCreate( NativeGateway.class, activityHolder.getActivity() );
	}
	
	public static void onActivityDestroy()
	{
		// The native side is shut down before the holder drops the activity.
		nativeActivityDestroy();
		
		activityHolder.clear();
	}
}
