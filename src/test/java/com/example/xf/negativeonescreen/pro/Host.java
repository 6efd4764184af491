/*
 * Static helpers that stand in for the device around the app in Robolectric tests. startService
 * does the setup in order, certificate first and then permissions, before it creates NosService
 * and idles. idle, frames and await drive the main looper and wait on the app's background pool.
 * isOpen checks whether the process still has a file open.
 */
package com.example.xf.negativeonescreen.pro;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import com.example.xf.negativeonescreen.pro.app.App;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.util.BackgroundExecutor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Android plays on a device: the package's signing certificate (one of the
 * tests' own, so the pinned check in CardPresenter still says "not valid"), the overlay permission,
 * the enabled accessibility service, and waiting for work the app hands to its background pool.
 */
public final class Host {
    private Host() {
    }

    /** Gives the package a signing certificate, as every installed package has on a device. */
    public static void giveSigningCertificate() throws Exception {
        App app = App.instance;
        try (InputStream in = Host.class.getResourceAsStream("/host-cert.pem")) {
            // The PEM on the test classpath is parsed and re-encoded as DER, the form a Signature
            // is built from.
            byte[] der = CertificateFactory.getInstance("X509").generateCertificate(in).getEncoded();
            // The shadow's mutable PackageInfo is changed in place, so later signature lookups
            // through the package manager see the new certificate.
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.signatures = new Signature[]{new Signature(der)};
        }
    }

    /** The user granted "draw over other apps" and switched the accessibility service on. */
    public static void grantOverlayAndAccessibility() {
        ShadowSettings.setCanDrawOverlays(true);
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.packageName = App.instance.getPackageName();
        // Names NosService in this package, so a look through the enabled list for this service
        // finds it.
        serviceInfo.name = NosService.class.getName();
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = serviceInfo;
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setResolveInfo(resolveInfo);
        shadowOf((AccessibilityManager) App.instance.getSystemService("accessibility"))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    /** Creates NosService as Android creates an enabled accessibility service, and waits for its cards. */
    public static ServiceController<NosService> startService() throws Exception {
        giveSigningCertificate();
        grantOverlayAndAccessibility();
        // create() runs onCreate only; the grants above are already in place, so the service sees
        // them when it starts.
        ServiceController<NosService> controller = Robolectric.buildService(NosService.class).create();
        idle();
        return controller;
    }

    /**
     * Runs the main looper until every task handed to the background pool has returned and all it
     * posted back has run. The pool keeps a thread only while it has a task, so an empty pool has
     * none in flight, one being handed to a thread included (getActiveCount does not count that).
     */
    public static void idle() {
        // Read by reflection from BackgroundExecutor's private field; newCachedThreadPool returns
        // a ThreadPoolExecutor, so the cast holds.
        ThreadPoolExecutor pool = ReflectionHelpers.getField(BackgroundExecutor.getInstance(), "executor");
        // Otherwise idle threads stay for the cached pool's default sixty seconds, and getPoolSize
        // would not fall to 0 when the work ends.
        pool.setKeepAliveTime(1, TimeUnit.NANOSECONDS);
        // At most 500 rounds with 10 ms sleeps, about five seconds; after that it returns without
        // any failure, busy or not.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Both must hold at once: the pool may have posted to the looper after idle ran, and
            // the looper may have given the pool new work.
            if (pool.getPoolSize() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Lets at least millis pass in 16 ms frames, then more until the panel's slide ends. Robolectric
     * draws no frames, so each one does the renderer's part of calling the panel's computeScroll.
     */
    public static void frames(NosService service, int millis) {
        // Example: with millis 100, frames run at t = 0, 16, and so on, and may stop at t = 112,
        // the first frame at or past 100 with the slide finished. Otherwise the loop ends after
        // 107 frames.
        for (int t = 0; t < millis + 1600; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            service.nosView.computeScroll();
            if (t >= millis && service.nosView.scroller.isFinished()) return;
        }
    }

    /** Whether this process still holds the file open, as the kernel lists it in /proc/self/fd. */
    public static boolean isOpen(String path) throws IOException {
        Path file = new File(path).getCanonicalFile().toPath();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // getCanonicalFile above resolves links and relative parts, so the path compares
                // equal to the link target the kernel reports; an fd closed between listing and
                // reading throws and is skipped.
                if (Files.readSymbolicLink(fd.toPath()).equals(file)) return true;
            } catch (IOException closedMeanwhile) {
            }
        }
        return false;
    }

    /** Idles until the condition holds or about five seconds pass; returns the condition. */
    public static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            sleep();
        }
        // Checked once more after the loop, so a condition that became true during the last idle
        // still counts.
        return condition.getAsBoolean();
    }
}
