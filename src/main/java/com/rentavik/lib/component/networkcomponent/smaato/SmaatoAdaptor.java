package com.rentavik.lib.component.networkcomponent.smaato;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.smaato.SOMA.SOMABanner;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * This class is responsible for all communication and managing the smaato
 * network.
 */
final class SmaatoAdaptor extends AbstractAdaptor {
    /**
     * Publisher id taken from the server parameters.
     */
    private String mPubId;
    /**
     * Ad space id taken from the server parameters.
     */
    private String mAdSpaceId;
    /**
     * The network specific container object.
     */
    private SOMABanner mSmaato;
    /**
     * Name of this network.
     */
    private static final String NETWORK_NAME = "smaato";

    /**
     * Basic ctor.
     * 
     * @param context
     *            The context being used by this network call.
     * @param id
     *            This is the String tag used to identify the adaptor insance by
     *            the server.
     */
    SmaatoAdaptor(final Context context, final String id) {
        super(context, id);
        mTag = id + " SmaatoAdaptor";
    }

    @Override
    protected void checkParameters(final Map<String, ?> caps)
            throws IllegalArgumentException {
        // pubID is required and checkNotNull rejects a null value; adSpaceID is not checked and
        // may stay null.
        mPubId = (String) caps.get("pubID");
        checkNotNull(mPubId, "pubID can not be null");

        final boolean logging = LOG.isLoggable();
        if (logging) {
            LOG.logInfo(mTag, "pubID for mSmaato: " + mPubId);
        }

        mAdSpaceId = (String) caps.get("adSpaceID");
        if (logging) {
            LOG.logInfo(mTag, "adSpaceId for mSmaato: " + mAdSpaceId);
        }
    }

    /**
     * This method will create the mSmaato network component for you / setting up
     * any necessary initial data and return it to you.
     * 
     * @return mSmaato banner properly classed to be added to view hierarchy.
     */
    private SOMABanner createComponent() {
        final Context context = getContext();
        // Each call builds a new banner and replaces the one held in mSmaato, so the field always
        // refers to the most recently created banner.
        mSmaato = new SOMABanner(context);

        // Auto refresh is off, so this banner loads once, from the explicit fetch in getNewAd; a
        // further ad needs another getNewAd call.
        mSmaato.setAutoRefresh(false);
        mSmaato.setFontColor(Color.RED);
        mSmaato.setAnimationOn(false);
        mSmaato.setHideWhenError(true);
        
        return mSmaato;
    }

    /**
     * Wrap the retrieved mSmaato component and return the wrapper view
     * 
     * @param component
     *            The view to wrap.
     * @return new enclosing ViewGroup which contains the component.
     */
    private ViewGroup wrap(final View component) {
        final ViewGroup wrapper = new ClickAwareWrapper(getContext(),
                getAdaptorListener(), getViewId(), NETWORK_NAME);
        // The banner fills the whole wrapper; the wrapper, not the banner, is the view handed back
        // to the caller.
        wrapper.addView(component, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return wrapper;
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    /**
     * This function simply load the mSmaato resource and wrap it in a view.
     * 
     * @see com.rentavik.lib.component.networkcomponent.smaato.SmaatoAdaptor#precacheAd()
     */
    @Override
    public View getNewAd() {
        // createComponent has already stored the same banner in the field mSmaato.
        final SOMABanner banner = createComponent();
        // setPubID and setAdID are static, so they apply to the SOMABanner class rather than this
        // one banner, and must be set before the fetch below.
        SOMABanner.setPubID(mPubId);
        SOMABanner.setAdID(mAdSpaceId);
        // Callbacks pass banner -> SmaatoLifecycleAdaptor -> SmaatoListener -> adaptor listener;
        // the listener must be set before fetching or the result is not reported.
        banner.setListener(new SmaatoLifecycleAdaptor(new SmaatoListener(this),
                getViewId()));
        banner.fetchDrawableOnThread();
        return wrap(banner);
    }

    @Override
    public View precacheAd() {
        // precaching simply loads a new ad
        return getNewAd();
    }

    @Override
    public boolean supports(final String action) {
        // Every action is reported as supported.
        return true;
    }

    /**
     * SmaatoListener is the class which manages all communication back from the
     * actual smaato component. None of this class is intended to be usable
     * outside of the instance for which they are created.
     * 
     */
    private static class SmaatoListener implements SOMABanner.AdListener {
        /**
         * This is a weak reference to the {@link SmaatoAdaptor} which is
         * utilizing mSmaato as it's network provider.
         */
        private final WeakReference<SmaatoAdaptor> mBanner;

        /**
         * Built to assist in cleatrly dispatching messages back to the
         * publisher view object without leaking.
         * 
         * @param adaptor
         *            the publisher wrapper for which the SOMABanner was
         *            developed.
         */
        private SmaatoListener(final SmaatoAdaptor adaptor) {
            // Only a weak reference is kept, so the banner's listener does not keep this adaptor
            // alive; once it is collected, callbacks are dropped silently.
            mBanner = new WeakReference<SmaatoAdaptor>(adaptor);
        }

        @Override
        public void onFailedToReceiveAd(final SOMABanner aContainer) {
            final SmaatoAdaptor strongBanner = mBanner.get();
            if (strongBanner != null) {
                if (LOG.isLoggable()) {
                    LOG.logInfo(strongBanner.mTag,
                            "Failed to recieve mSmaato... Restarting...");
                }
                // Reported as a failed load for this network; nothing is retried here.
                strongBanner.getAdaptorListener().failedToLoad(NETWORK_NAME,
                        false, "");
            }
        }

        @Override
        public void onReceiveAd(final SOMABanner aContainer) {
            final SmaatoAdaptor strongBanner = mBanner.get();
            if (strongBanner != null) {
                if (LOG.isLoggable()) {
                    LOG.logInfo(strongBanner.mTag, "Smaato banner recieved...");
                }

                // The load is reported only while the adaptor is still reachable.
                strongBanner.getAdaptorListener().didLoad(NETWORK_NAME, false);
            }
        }
    }
}
