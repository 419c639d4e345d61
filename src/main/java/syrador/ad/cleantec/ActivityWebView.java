/*
 * Shows a web page in a WebView. The title and the address come from the intent extras Titulo and
 * Url, links followed in the page load in the same view, and long presses are consumed.
 */
package syrador.ad.cleantec;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ActivityWebView extends BaseActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
	 try{	
		
		super.onCreate(savedInstanceState);

		if (!_app.EsTabletHuellas() && (!_app.EsTabletZk()) && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    
		String sTitulo = "";
		Bundle extras = null; 
	    if (getIntent() != null) {
	    	extras = getIntent().getExtras(); 
	    	if (extras != null && extras.containsKey("Titulo")) sTitulo = extras.getString("Titulo");  	
	    }
	    // With no Titulo extra the title bar is removed; requestWindowFeature has to come before
	    // setContentView below.
	    if (sTitulo.equals("")) this.requestWindowFeature(Window.FEATURE_NO_TITLE); else this.setTitle(sTitulo); 
	    
	    setContentView(R.layout.activity_webview);
        
	    WebView webSection = null;
        if (getIntent() != null) {
	    	extras = getIntent().getExtras(); 
	    	// Without a Url extra the layout is shown empty and nothing is loaded.
	    	if ((extras == null) || !extras.containsKey("Url")) return;
	    	webSection = (WebView)this.findViewById(R.id.webControl);
        }

        if(webSection != null){

	    	webSection.clearCache(true);
	    	webSection.getSettings().setJavaScriptEnabled(true);
	    	webSection.setLongClickable(false);
	    	
	    	webSection.setOnLongClickListener(new View.OnLongClickListener(){
	    	      public boolean onLongClick(View view){
	    	        // Returning true consumes the long press, so no context menu or text selection
	    	        // starts.
	    	        return true;
	    	      }
	    	});
	    	
	    	webSection.setWebViewClient(new WebViewClient(){
	    	      public boolean shouldOverrideUrlLoading(WebView view, String url){
	    	    	  // Loading the link here and returning true keeps navigation inside this
	    	    	  // WebView instead of passing it to another app.
	    	    	  view.loadUrl(url);
	    	    	  return true;
	    	      }
	    	});
	    	
	    	webSection.loadUrl(extras.getString("Url"));
        }

	  }catch(Exception ex){
			getApp().Log().LogError("Error ActivityWebView.onCreate.",ex);
	  }
    } 

}
