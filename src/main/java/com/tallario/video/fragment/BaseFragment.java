/*
 * Base fragment that keeps its root view across view re-creation and tracks whether the user can
 * see it. onCreateView inflates the layout from getLayoutId only when no root is cached and calls
 * initView on it once; later calls detach the cached view from its old parent and return it.
 * onResume, setUserVisibleHint and onPause call onVisible or onInvisible, which switch isTracking
 * through onResumeTracking and onPauseTracking when mEname is not blank. context holds the host
 * activity, set in onAttach and again in onCreate.
 */
package com.tallario.video.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallario.video.activity.NanDuApplication;
import com.tallario.video.utils.LogCat;
import com.tallario.video.utils.StringUtil;

public class BaseFragment extends Fragment {
    protected Activity context;
    public boolean isRefresh = false;
    public boolean loginState = false;

    protected boolean isRegisterSubscribeEvent = true;
    protected boolean isVisible;//fragment当前是否可见
    /**
     * Kept for the fragment's lifetime, so initView runs only on the first onCreateView and not
     * when the view is destroyed and rebuilt.
     */
    protected View rootView = null; //根view,重建视图时复用


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
        // Login state is read once at creation and relies on getNanduApplication returning
        // non-null, which needs context and its Application to be set.
        loginState = getNanduApplication().isLogined();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //如果rootView已存在 就不再创建
        if (rootView != null) {
            // A view can have only one parent, so the cached view is removed from the container it
            // was last added to before the framework adds it again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                LogCat.i("BaseFragment", "======onCreateView() rootView != null removeView");
                parent.removeView(rootView);
            }
        }
        if (rootView == null) {
            LogCat.i("BaseFragment", "======onCreateView() rootView == null");
            //不存在就创建,且是第一次创建才会走这里,并调用初始化UI
            if (getLayoutId() == 0) {
                rootView = new View(getActivity());
            } else {
                // attachToRoot is false because the fragment manager adds the returned view to the
                // container itself.
                rootView = inflater.inflate(getLayoutId(), container, false);
            }
            initView(rootView);//初始化UI
        }
        return rootView;
    }

    /**
     * 判断当前activity是否存活 .
     *
     * @return true, if is adds the activity
     */
    public Boolean isAddActivity() {
        try {
            // The activity counts as alive only when the reference is set and it is not finishing;
            // any exception is printed and reported as not alive.
            if (this.context != null && !this.context.isFinishing()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Gets the nandu application.
     *
     * @return the nandu application
     */
    public NanDuApplication getNanduApplication() {
        if (context != null && context.getApplication() != null) {
            return (NanDuApplication) (context.getApplication());
        } else {
            return null;
        }
    }

    /**
     * 用FragmentName作key保存Fragment对象
     */
    protected String getFragmentKey() {
        // Uses the fully qualified class name, so every instance of the same subclass yields the
        // same key.
        return this.getClass().getName();
    }

    /**
     * 自动加载数据
     */
    public void autoLoadData() {
        LogCat.i("BaseFragment", "autoLoadData() is Null");
    }


    /**
     * 如果有统计需求请重写该方法 给mEname赋值
     */
    protected boolean isTracking;
    protected String mEname, mApi, mName;


    /**
     * Only sets isTracking and logs; the parameters are not used here, so subclasses that report
     * statistics override this pair.
     */
    public void onResumeTracking(String ename, String api, String name) {
        isTracking = true;
        LogCat.i("BaseFragment", "onResumeTracking" + mEname);
    }

    public void onPauseTracking(String ename, String api, String name) {
        isTracking = false;
        LogCat.i("BaseFragment", "onPauseTracking" + mEname);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment counts as visible only when the user-visible hint is set, so one resumed
        // while off-screen stays invisible.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        }
        LogCat.i("BaseFragment", "onResume" + mEname);
    }

    /*
     * 根据可见性切换回调onVisible/onInvisible
     *@see android.support.v4.app.Fragment#setUserVisibleHint(boolean)
	 */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogCat.i("BaseFragment", "setUserVisibleHint" + mEname + " getUserVisibleHint():" + getUserVisibleHint());
        // Runs on every hint change, independent of onResume, so onVisible may fire both here and
        // on resume.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();    //设置当前Fragement可见
        } else {
            isVisible = false;
            onInvisible();  //设置当前Fragement不可见
        }
    }

    protected void onVisible() { //fragment当前可见
        LogCat.i("BaseFragment", "onVisible" + mEname);
        // isTracking stops a second start when onResume and setUserVisibleHint(true) both call
        // onVisible; tracking also needs a non-blank mEname, set through setEName or a subclass.
        if (!isTracking && !StringUtil.isBlank(mEname)) {
            onResumeTracking(mEname, mApi, mName);
        }
    }

    protected void onInvisible() { //fragment当前不可见
        if (isTracking && !StringUtil.isBlank(mEname)) {
            onPauseTracking(mEname, mApi, mName);
        }
    }

    public void setEName(String ename) {
        this.mEname = ename;
    }

    @Override
    public void onPause() {
        LogCat.i("BaseFragment", "onPause" + mEname + " isVisible:" + isVisible);
        // Pausing always runs onInvisible, but isVisible keeps its last value.
        onInvisible();
        super.onPause();
    }

    //布局资源id,返回0时使用空View
    protected int getLayoutId() {
        return 0;
    }

    //初始化UI
    protected void initView(View view) {

    }
}
