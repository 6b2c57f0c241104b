/*
 * Finds the launcher activity and the wallpaper service through the package manager, so no class
 * is named directly. It then builds each, draws one frame of each into a CanvasHolder and saves
 * it. The activity is drawn only when it is a SmartCubeActivity. The service must be the single
 * wallpaper service in the package. Its engine gets lifecycle calls, screen and cube-position
 * calculation and RunningCube.idle() between steps before the frame is drawn. Both frames are
 * drawn after moving the simulated clock 2500 ms ahead.
 */
package com.ixvadex.smartcubelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/**
 * Starts the app under Robolectric as Android would (README): the MAIN/LAUNCHER activity that the
 * manifest names, then the wallpaper service that the manifest declares, its engine and a frame on
 * a display stand-in. Saves target/start-launcher.png and target/start-wallpaper.png.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent is null when no activity has MAIN/LAUNCHER, hence the assertion that
		// follows.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
		// The class comes from the manifest by name, so the cast is unchecked, which is why the
		// method suppresses that warning.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Work queued during activity setup must finish before the first frame is drawn.
		RunningCube.idle();
		System.out.println("Launched " + launcher.getName());
		if (activity instanceof SmartCubeActivity) {
			CubeSurfaceView view = ((SmartCubeActivity) activity).cubeSurfaceView;
			ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
			view.drawFrameLWP();
			((CanvasHolder) view.getHolder()).savePng("start-launcher.png");
		}

		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName()), 0);
		// services.get(0) is used below, so exactly one wallpaper service must be declared for
		// this package.
		assertEquals(1, services.size());
		Class<? extends WallpaperService> serviceClass = (Class<? extends WallpaperService>) Class
				.forName(services.get(0).serviceInfo.name);
		WallpaperService service = Robolectric.buildService(serviceClass).create().get();
		CubeEngine engine = (CubeEngine) service.onCreateEngine();
		// A 480x800 holder is used both as the engine's surface and as the canvas the frame is
		// drawn into.
		CanvasHolder display = new CanvasHolder(480, 800);
		// The engine gets onCreate, then a surface change, then visibility. Only after that are
		// screen size and cube positions worked out from the holder.
		engine.onCreate(display);
		RunningCube.idle();
		engine.onSurfaceChanged(display, PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
		engine.smartCubeMainCode.calculateScreenResulotion(display);
		engine.smartCubeMainCode.calculateCubePositions();
		// Queued work from these calls is drained, and the clock moved forward, before the single
		// frame is drawn.
		RunningCube.idle();
		ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
		engine.smartCubeMainCode.drawFrame(display);
		display.savePng("start-wallpaper.png");
		System.out.println("Wallpaper " + serviceClass.getName() + " drew a frame: target/start-wallpaper.png");
	}
}
