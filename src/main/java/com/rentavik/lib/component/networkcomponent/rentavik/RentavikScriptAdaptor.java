/*
 * Builds a banner ad from the response markup inside a WebView. getNewAd creates the WebView and
 * starts a background ScriptDataRequest. When the markup is a single script tag, the task
 * downloads the script from its src URL and embeds it in the page as an escaped string run through
 * eval; any other markup goes into the page as it is. The finished page is loaded as base64 data,
 * and WebClient turns page events and link taps into listener calls and browser intents.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TrackClickResult;
import com.rentavik.lib.network.request.SafeAsyncTask;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

final class RentavikScriptAdaptor extends AbstractRentavikAdaptor {
	
	private final static String NETWORK_NAME = "rentavikScript";

	/**
	 * Group 1 captures the src value of a script tag that has a src attribute, and group 2
	 * captures the body of an inline script; only group 1 is read.
	 */
	private final static String REGEXP = "<script(?:[^>]*src=['\"]([^'\"]*)['\"][^>]*>|[^>]*>([^<]*)</script>)";
	
	private final static String HTML = "<html><head>" +
			"<style>html, body {width: _width_; padding: 0; " +
			"margin: 0; border: 0; text-align: center; " +
			"background-color: #000000;}</style></head><body>?</body></html>";
	
	private final static Pattern PATTERN = Pattern.compile(REGEXP, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	
	private SafeAsyncTask<String> mDownloadScriptTask;
	
	WebView mWebView;
	
	RentavikScriptAdaptor(Context context, String viewId) {
		super(context, viewId);
	}
	
	@Override
	public View getNewAd() {
		mWebView = createComponent();
		// The task holds the adaptor through a weak reference, so a pending download does not keep
		// the adaptor reachable.
		mDownloadScriptTask = new ScriptDataRequest(this);
		mDownloadScriptTask.execute();
		return mWebView;
	}

	@Override
	public View precacheAd() {
		return getNewAd();
	}

    @Override
    public void destroy() {
        mDownloadScriptTask.cancel(true);
        mDownloadScriptTask = null;
        super.destroy();
    }

    @Override
	public boolean supports(String actionType) {
		return true;
	}

	@Override
	public IRentavikAdaptor.RentavikAdType getAdType() {
		return IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
	}

	@Override
	public String getNetworkName() {
		return NETWORK_NAME;
	}
	
	private WebView createComponent() {

		WebView webView = new WebView(getContext());
		webView.setWebViewClient(new WebClient());

		// Keeps a 50 px minimum height while the page is still empty, and the black background
		// matches the template's body color.
		webView.setMinimumHeight(50);
		webView.setBackgroundColor(Color.BLACK);
		
		WebSettings webSettings = webView.getSettings();
	    // Passwords and form data are not stored, and JavaScript must be on because the downloaded
	    // script is run through eval.
	    webSettings.setSavePassword(false);
	    webSettings.setSaveFormData(false);
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setSupportZoom(false);
		
		return webView;
	}
	
	private static class ScriptDataRequest extends SafeAsyncTask<String> {
		
		private final WeakReference<RentavikScriptAdaptor> mAdaptor;
		
		private ScriptDataRequest(RentavikScriptAdaptor adaptor) {
			mAdaptor = new WeakReference<RentavikScriptAdaptor>(adaptor);
		}
		
		private String createHTMLContent(RentavikScriptAdaptor adaptor) {
			ResponseBean.ResponseData.AdType ad_type = adaptor.getResponseData().getAdType();
			
			// Width falls back to 300 when the response has no ad type or no width; for example, a
			// width of 320 gives a body width of 320px.
			String width = "300";
			if(ad_type != null && ad_type.getWidth() != null) {
				width = String.valueOf(ad_type.getWidth());
			} else {
				if(LOG.isLoggable())
					LOG.logWarning(adaptor.mTag, "Can not assign width! Use default 300px");
			}
			
			String data = adaptor.getResponseData().getData();
			
			String result = HTML.replace("_width_", width + "px");
			
			// Only markup that both starts with <script and ends with </script> is treated as a
			// remote script; anything else, plain HTML included, replaces the ? unchanged.
			if(data.startsWith("<script") && data.endsWith("</script>")) {
				String script_link = getScriptSrc(data);
				
				// This runs on the background thread. A null result means the request failed, and
				// the page then shows an error message on a white background instead.
				String script_content = makeRequest(script_link);
				if(script_content == null) {
					if(LOG.isLoggable())
						LOG.logError(adaptor.mTag, "Could not load " + data + " script! ");
					
					result = result.replace("?", "<script type='text/javascript'>" +
							"document.write('Could not download script!');" +
							"document.body.style.backgroundColor = '#FFFFFF';</script>");
				} else {
					// Backslashes are escaped first so that the backslashes added later are not
					// doubled. Quotes and line breaks are escaped so the code fits in a
					// single-quoted JavaScript literal, and </ becomes <\/ so the literal cannot
					// close the surrounding script element; for example, a'b becomes a\'b.
					script_content = script_content.replace("\\", "\\\\").replace("'", "\\'")
							.replace("\n", "\\n").replace("\r", "\\r").replace("</", "<\\/");
					
					// If eval throws, the catch block writes the script text itself into the page
					// and turns the background white.
					String script = "');}catch(error){document.write('" + script_content + "');" +
							"document.body.style.backgroundColor = '#FFFFFF';}</script>";
					
					result = result.replace("?", "<script type='text/javascript'>try{" + 
							"eval('" + script_content + script);
					
				}
				
			} else {
				result = result.replace("?", data);
			}
			
			return result;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			
			RentavikScriptAdaptor adaptor = mAdaptor.get();
			if(adaptor == null) 
				return null;
			
			super.doInBackground(params);
			
			return createHTMLContent(adaptor);
			
		}
		
		private static String getScriptSrc(String script) {
			Matcher matcher = PATTERN.matcher(script);
			
			// Only the first script tag is examined; an inline script has no group 1, so the
			// result is null.
			return matcher.find() ? matcher.group(1) : null;
		}
		
		private static String makeRequest(String url) {
			// Any exception, from building the request to reading the body, is swallowed and
			// yields null.
			String response_content = null;
			try {
				HttpGet httpRequest = new HttpGet(url);
				httpRequest.setHeader("Content-type", "text/javascript");
			
				HttpClient httpClient = Utils.getClient();
				HttpResponse response = httpClient.execute(httpRequest);
				
				response_content = EntityUtils.toString(response.getEntity(), "utf-8");
				
			} catch (Exception e) {}

			return response_content;
		}

        @Override
        protected void onPostExecute(String htmlContent) {
            RentavikScriptAdaptor adaptor = mAdaptor.get();
            if (null != adaptor) {
                if (null != htmlContent) {
                    // Base64 data avoids the percent-escaping that loadData needs for characters
                    // such as # and %; getBytes uses the platform default charset.
                    adaptor.mWebView.loadData(Base64.encodeToString(htmlContent.getBytes(), Base64.NO_PADDING),
                            "text/html", "base64");
                } else {
                    adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, false, "");
                }
            }
        }
    }
	
	private class WebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Any navigation from the ad counts as a click: it is reported and opened through a
			// VIEW intent, and returning true keeps the WebView from loading the URL itself.
			getAdaptorListener().adWasClicked(NETWORK_NAME, false);
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// With no component set, the system picks any activity that can handle the URL.
			intent.setComponent(null);
			
			try {
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
	        	if(LOG.isLoggable())
					LOG.logError(mTag, anfe.getMessage());
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Each finished page load, the data page from onPostExecute included, is reported as a
			// successful load.
			getAdaptorListener().didLoad(NETWORK_NAME, false);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			String error = "Failed to load " + failingUrl + " because of " + description;
			if(LOG.isLoggable())
				LOG.logError(mTag, error);
			// A load error is logged and reported as a failure that carries the failing URL and
			// the description.
			getAdaptorListener().failedToLoad(NETWORK_NAME, false, error);
		}
	}

	/** Nothing to do. */
	@Override
	public void handleTrackClickResponse(TrackClickResult result) {}
}
