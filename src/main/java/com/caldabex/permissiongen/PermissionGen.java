package com.caldabex.permissiongen;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.caldabex.permissiongen.internal.ValidateUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * Asks for runtime permissions for an activity and calls the activity's method annotated with
 * {@link PermissionSuccess} or {@link PermissionFail} for the request code. The activities do not
 * forward onRequestPermissionsResult, so the request goes through a headless fragment that gets
 * the result itself.
 */
public class PermissionGen {
    private static final String FRAGMENT_TAG = "com.caldabex.permissiongen";

    private final Activity mActivity;
    private int mRequestCode;
    private String[] mPermissions;

    private PermissionGen(Activity activity) {
        mActivity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    /**
     * Everything granted already: the success method runs at once. Otherwise the system asks the
     * user and the result reaches the annotated methods later.
     */
    public void request() {
        int[] grants = new int[mPermissions.length];
        for (int i = 0; i < mPermissions.length; i++) {
            grants[i] = ContextCompat.checkSelfPermission(mActivity, mPermissions[i]);
        }
        if (ValidateUtil.verifyGrants(grants)) {
            dispatch(mActivity, mRequestCode, true);
            return;
        }
        FragmentManager fm = mActivity.getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
            fm.executePendingTransactions();
        }
        fragment.requestPermissions(mPermissions, mRequestCode);
    }

    private static void dispatch(Object target, int requestCode, boolean granted) {
        Class<? extends Annotation> type = granted ? PermissionSuccess.class : PermissionFail.class;
        for (Method method : target.getClass().getDeclaredMethods()) {
            Annotation annotation = method.getAnnotation(type);
            int code = annotation == null ? -1 : granted
                    ? ((PermissionSuccess) annotation).requestCode()
                    : ((PermissionFail) annotation).requestCode();
            if (annotation != null && code == requestCode) {
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return;
            }
        }
    }

    /** Receives the system's answer and hands it to the activity it is attached to. */
    public static class ResultFragment extends Fragment {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0 && ValidateUtil.verifyGrants(grantResults);
            dispatch(getActivity(), requestCode, granted);
        }
    }
}
