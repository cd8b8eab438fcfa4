/*
 * Builds an about screen: the version and a company link, a privacy link, two store links, a share
 * button and an in-app purchase button. Link taps open postView with the address in its "mail"
 * extra, and store links open through ACTION_VIEW. The static purchase helpers work through
 * QuiVentur's billing helper. getPrice and setCurrentSkuDetails query the inventory and store the
 * result in QuiVentur.currentSkuDetails. InApp lists the unpaid packages in a dialog, and its OK
 * handler starts the purchase flow. These pieces share static state: aboutContext is set by
 * onCreateView and read by getVisibilityForInAppButton, pMode is passed between the dialog's list
 * and its OK button, and buttonInApp is disabled from that OK handler.
 */
package com.pelnolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.quiventur.util.IabException;
import com.example.quiventur.util.Inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//=====================================================
//описание компании
public class infoFragment extends Fragment {
	/**
	 * Replaced on every onCreateView; getVisibilityForInAppButton reads it, so it gives a useful
	 * result only after a view has been created.
	 */
	private static Context aboutContext = null;
	/**
	 * Public and static so that InApp's OK handler can disable the purchase button.
	 */
	public static ImageButton buttonInApp, buttonUnarchiving;
	public static TextView tv_InApp, tv_unarchiving;
	private static ImageButton buttonShare;
	private static TextView textAbout, textAnotherProduct, textNewProduct;
	/**
	 * The package the purchase dialog will buy. It is set while InApp builds the list, changed by
	 * list taps, and read by the OK handler.
	 */
	private static int pMode = QuiVentur.free;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View view = inflater.inflate(R.layout.about, container, false);

    	aboutContext = container.getContext();
    	final Locale locale = Locale.getDefault();
    	
		textAbout = (TextView)view.findViewById(R.id.about);
	   	if (statData.isTablet(aboutContext))
	   		textAbout.setTextSize(25);
		String srtVersion = null;
		
		//получаем версию продукта
		try
		{
			// A NameNotFoundException is swallowed and leaves the version null, in which case only
			// a newline is appended.
			srtVersion = aboutContext.getPackageManager().getPackageInfo(aboutContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e){}
		
		if (null != srtVersion)
			textAbout.append('\n' + " " + aboutContext.getString(R.string.version) + " " + srtVersion + '\n');		
		else
			textAbout.append("\n");
		//гиперссылка для перехода на сайт фирмы
		SpannableStringBuilder spanLink = new SpannableStringBuilder(Html.fromHtml(aboutContext.getString(R.string.companyLink)));
		// Bold italic and brown are applied across the whole link text.
		spanLink.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, spanLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanLink.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.myColorBrown)), 0, spanLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		textAbout.append(spanLink);		
		textAbout.append("\n");
		
		// If the text holds exactly one URL span, its non-empty address opens in postView. If it
		// holds none, a fixed site address is opened, replaced by another for the "ru" language.
		// With two or more spans the tap does nothing.
		textAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				URLSpan[] urls = textAbout.getUrls();
				 
				if (1 == urls.length)
				{
					String href = urls[0].getURL();
					if (null != href && !href.isEmpty())
					{
						Intent intentLink = new Intent(aboutContext, postView.class);
				    	intentLink.putExtra("mail", href);			    
		                startActivity(intentLink);
					}
				}
				else
				{
					//если просто клик по ссылке - онкретного подразделения фирмы
					if (null == urls || 0 == urls.length)
					{
						String href = "http://www.company.example";					
						if ("ru".equals(locale.getLanguage()))
						{
							href = "http://www.ru.company.example";
						}
						
						Intent intentLink = new Intent(aboutContext, postView.class);
						intentLink.putExtra("mail", href);			    
				        startActivity(intentLink);
					}					
				}
			}
		});
		
		final TextView tvConfidentiality = (TextView)view.findViewById(R.id.confi);
		// Same rule as the about text: one span opens its own address, and no spans opens a fixed
		// privacy page chosen by language.
		tvConfidentiality.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				URLSpan[] urls = tvConfidentiality.getUrls();
				if (1 == urls.length)
				{
					String href = urls[0].getURL();
					if (null != href && !href.isEmpty())
					{
						Intent intentLink = new Intent(aboutContext, postView.class);
				    	intentLink.putExtra("mail", href);
		                startActivity(intentLink);
					}
				}
				else
				{
					if (null == urls || 0 == urls.length)
					{
						String href = "http://www.company.example/index.php/privacy-policy";
						//если просто клик по ссылке - онкретного подразделения фирмы
						if ("ru".equals(locale.getLanguage()))
						{
							href = "http://www.ru.company.example/index.php/privacy-policy";
						}
						
						Intent intentLink = new Intent(aboutContext, postView.class);
						intentLink.putExtra("mail", href);			    
				        startActivity(intentLink);
					}					
				}
			}
		});

		//ссылка на конфиденциальность (гиперссылка)
		String strConfiLink = "" + Html.fromHtml(aboutContext.getString(R.string.confidentiality));
		// Concatenating with an empty string turns the parsed HTML into plain text, so markup
		// spans are lost and only the spans set below remain.
		SpannableStringBuilder spanConfiLink = new SpannableStringBuilder(strConfiLink);
		spanConfiLink.setSpan(Typeface.BOLD_ITALIC, 0, spanConfiLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanConfiLink.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.myColorBrown)), 0, spanConfiLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvConfidentiality.append(spanConfiLink);	
		
		tvConfidentiality.append("\n");

		//другой продукт (гиперссылка)
		textAnotherProduct = (TextView)view.findViewById(R.id.another_product);
	   	if (statData.isTablet(aboutContext))
	   		textAnotherProduct.setTextSize(25);
		
		// Parsing and concatenating gives back the link string itself, so the label shows the raw
		// link.
		String strLinkText = "" + android.net.Uri.parse(aboutContext.getString(R.string.anotherProductLink));
		SpannableStringBuilder anotherSpanLink = new SpannableStringBuilder(strLinkText);
		anotherSpanLink.setSpan(Typeface.BOLD_ITALIC, 0, anotherSpanLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		anotherSpanLink.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.myColorBrown)), 0, anotherSpanLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
		
		textAnotherProduct.append("\n");
		textAnotherProduct.append(anotherSpanLink);		
		textAnotherProduct.append("\n");
		// The tap opens the link with ACTION_VIEW, so the system picks the app that handles it.
		textAnotherProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//запускаем маркет
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(aboutContext.getString(R.string.anotherProductLink))); 	
				startActivity(marketIntent);			
			}
		});
		
		//новое произведение (гиперссылка)
		textNewProduct = (TextView)view.findViewById(R.id.another_product_next);
	   	if (statData.isTablet(aboutContext))
	   		textNewProduct.setTextSize(25);
		
		String strLinkNewText = "" + android.net.Uri.parse(aboutContext.getString(R.string.newProductLink));
		SpannableStringBuilder newSpanLink = new SpannableStringBuilder(strLinkNewText);
		newSpanLink.setSpan(Typeface.BOLD_ITALIC, 0, newSpanLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		newSpanLink.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.myColorBrown)), 0, newSpanLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);			
		
		textNewProduct.append("\n");
		textNewProduct.append(newSpanLink);		
		textNewProduct.append("\n");
		textNewProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//запускаем маркет
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(aboutContext.getString(R.string.newProductLink))); 	
				startActivity(marketIntent);			
			}
		});
    	
		//поделиться приложением
		buttonShare = (ImageButton)view.findViewById(R.id.share);
		// Shares plain text made of the tryApp string plus a store details link built from this
		// package name. The chooser is started in a new task, and any exception from startActivity
		// is ignored.
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				String strMessage = aboutContext.getString(R.string.tryApp) + "\n\n" + android.net.Uri.parse("http://market.android.com/details?id=" + aboutContext.getPackageName());			
				intent.putExtra("android.intent.extra.TEXT", strMessage);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {startActivity(Intent.createChooser(intent, aboutContext.getString(R.string.send) + ":"));}
				catch (Exception e){}
			}
		});

		//покупка пакета услуг в приложении
		int visibility = getVisibilityForInAppButton();

	   	// The button and its label get the same visibility, so they appear or hide together.
	   	buttonInApp = (ImageButton)view.findViewById(R.id.inn_ap);
	   	buttonInApp.setVisibility(visibility);

	   	tv_InApp = (TextView)view.findViewById(R.id.tvInn_ap);
	   	tv_InApp.setVisibility(visibility);

    	// A null sku makes InApp offer every package not yet paid.
    	buttonInApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//покупка пакета услуг в приложении
				InApp(aboutContext, null);
			}
		});
    	
        return view;
    }
    
    //инициализация корзины покупок для дальнейшей покупки в приложении
    public static void setCurrentSkuDetails(String sku)
	{
		// The query asks for details of this one sku. An IabException or a null inventory leaves
		// currentSkuDetails unchanged, while an inventory without the sku sets it to null.
		List<String> skus = new ArrayList<String>();		
		skus.add(sku);
		Inventory inventory = null;
		if (null != skus)
		{
			try {
				inventory = QuiVentur.mHelper.queryInventory(true, skus);
			} catch (IabException e) {}

			if (null != inventory)
				QuiVentur.currentSkuDetails = inventory.getSkuDetails(sku);
		}
	}
    
    /**
     * Returns the store's price text, or null when there is no billing helper, the query fails, or
     * the sku has no details. As a side effect it overwrites currentSkuDetails.
     */
    public static String getPrice(String sku)
    {
    	String strPrice = null;
    	if (null != QuiVentur.mHelper)
		{
			//Получаем текст покупки из магазина		
    		Inventory inventory = null;
    		List<String> skus = new ArrayList<String>();		
    		skus.add(sku);

    		if (null != skus)
    		{		
    			try {
    				inventory = QuiVentur.mHelper.queryInventory(true, skus);
    			} catch (IabException e) {}
    				
    			//на случай отсутствия интернета во время заказа
    			if (null != inventory)
    			{
	    			QuiVentur.currentSkuDetails = inventory.getSkuDetails(sku);				
					if (null != QuiVentur.currentSkuDetails)
						strPrice = QuiVentur.currentSkuDetails.getPrice();
	    		}
			}
		}
    	
    	return strPrice;
    }
    
    //признак активности кнопки покупки в приложении
	public static int getVisibilityForInAppButton()
	{
		//Если не все пакеты куплены и есть подключение к Интернету
    	if (null != QuiVentur.mHelper && dialogs.isNetworkConnectionEnabled(aboutContext) &&
    		(!QuiVentur.isPaidModeValid(QuiVentur.outside_impacts, QuiVentur.in_app_mode) ||
    		 !QuiVentur.isPaidModeValid(QuiVentur.any_date, QuiVentur.in_app_mode)))
    	{
    		// Shown only when a billing helper exists, the network is connected, and at least one
    		// of the two packages fails isPaidModeValid.
    		return View.VISIBLE;
    	}
    	else
    		return View.GONE;    	
	}
	
	//покупка пакета услуг в приложении
	public static void InApp(final Context context, final String sku)
	{
		// Labels are added in a fixed order, impacts then any-date, and the images array below
		// must follow the same order.
		final ArrayList<String> items = new ArrayList<String>();
		String strPrice;
		// A package is offered only when it is unpaid and sku is null or names that package;
		// offering impacts also makes it the default choice.
		if (!QuiVentur.isPaidModeValid(QuiVentur.outside_impacts, QuiVentur.in_app_mode) && (null == sku || sku.equals(QuiVentur.sku_With_Outside_Impacts)))
		{
			pMode = QuiVentur.outside_impacts;
			
			// With a price the label reads "(price) name", without one just "name". The list
			// listener matches on the name suffix, so both forms work.
			strPrice = getPrice(QuiVentur.sku_With_Outside_Impacts);
			if (null != strPrice)
				items.add("(" + strPrice + ") " + context.getString(R.string.name_sku_impacts));
			else
    			//наименование пакета Влияние извне без цены
				items.add(context.getString(R.string.name_sku_impacts));
		}
		
		if (!QuiVentur.isPaidModeValid(QuiVentur.any_date, QuiVentur.in_app_mode) && (null == sku || sku.equals(QuiVentur.sku_Any_Date)))
		{
			strPrice = getPrice(QuiVentur.sku_Any_Date);
			if (null != strPrice)
				items.add("(" + strPrice + ") " + context.getString(R.string.name_sku_any_date));
			else
    			//наименование пакета Установка даты до эпохи без цены
				items.add(context.getString(R.string.name_sku_any_date));
			//если пакет Влияние извне уже куплен
			if (QuiVentur.isPaidModeValid(QuiVentur.outside_impacts, QuiVentur.in_app_mode))
				pMode = QuiVentur.any_date;
		}
		
		// If nothing is offered, no dialog is shown.
		if (items.size() > 0)
		{
			// Icons follow the items: the impact icon at 0 and the diagram icon at 1 when both are
			// offered with a null sku; otherwise the diagram icon at 0 alone.
			Drawable[] images = new Drawable[items.size()];
			
			if (!QuiVentur.isPaidModeValid(QuiVentur.outside_impacts, QuiVentur.in_app_mode) && (null == sku || sku.equals(QuiVentur.sku_With_Outside_Impacts)))
			{
				images[0] = context.getResources().getDrawable(R.drawable.ic_impact);
				if (!QuiVentur.isPaidModeValid(QuiVentur.any_date, QuiVentur.in_app_mode) && null == sku)
					images[1] = context.getResources().getDrawable(R.drawable.ic_diagram);
			}
			else if (!QuiVentur.isPaidModeValid(QuiVentur.any_date, QuiVentur.in_app_mode) && (null == sku || sku.equals(QuiVentur.sku_Any_Date)))
			{
				images[0] = context.getResources().getDrawable(R.drawable.ic_diagram);
			}				
			
			AlertDialog.Builder builder = dialogs.singleChoice(context, alertKeyboard.cases(items), images, context.getString(R.string.billing), null);
            builder.setCancelable(false)
	               .setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                   }
	               })
	               .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
	                   // The OK handler closes the dialog first. It picks calSku from pMode only
	                   // when that package is unpaid and isPaidModeValid(package, pMode) holds, so
	                   // calSku can stay null.
	                   public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	    					if (null != QuiVentur.mHelper)
	    					{ 
	    				        //покупка пакета услуг в приложении
	    						infoFragment.buttonInApp.setEnabled(false);
			    				String payload = "payload";
			    				String calSku = null;
			    				
			    				if (QuiVentur.outside_impacts == pMode && !QuiVentur.isPaidModeValid(QuiVentur.outside_impacts, QuiVentur.in_app_mode) && QuiVentur.isPaidModeValid(QuiVentur.outside_impacts, pMode))
			    					calSku = QuiVentur.sku_With_Outside_Impacts;
			    				else if (QuiVentur.any_date == pMode && !QuiVentur.isPaidModeValid(QuiVentur.any_date, QuiVentur.in_app_mode) && QuiVentur.isPaidModeValid(QuiVentur.any_date, pMode))
			    					calSku = QuiVentur.sku_Any_Date;
			    				
			    				infoFragment.setCurrentSkuDetails(calSku);
			    				
								try {
									// The context is cast to Activity, so InApp needs an Activity
									// context. Request code 10001 and the payload go with the
									// flow, and the result goes to
									// QuiVentur.mPurchaseFinishedListener.
									QuiVentur.mHelper.launchPurchaseFlow((Activity)context, calSku, 10001,
							                QuiVentur.mPurchaseFinishedListener, payload);
				    			}
				    			catch (IllegalStateException e) {
				    				// An IllegalStateException from the helper is reported to the
				    				// user as a message instead of propagating.
				    				dialogs.messageAbout(context, null, context.getString(R.string.illegal_state));
				    			}
	    					}
	                   }
	               });			
			
			AlertDialog alDialog = builder.create();
			//убираем клавиатуру с экрана
            alDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Clearing these two flags lets the dialog window take focus so the list can receive
            // input.
            alDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alDialog.show();

			// getButton returns the buttons only after show(), which is why styling happens here.
			Button buttonPositive = alDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			if (null != buttonPositive)
				buttonPositive.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
			if (statData.isTablet(context))
				buttonPositive.setTextSize(35);
			
			Button buttonNegative = alDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			if (null != buttonNegative)
				buttonNegative.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
			if (statData.isTablet(context))
				buttonNegative.setTextSize(35);
			
			ListView list = alDialog.getListView();
			if (null != list)
			{
				list.setItemsCanFocus(false);
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				list.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
				// Checking row 0 matches the default pMode, since the first offered package is the
				// preselected one.
				list.setItemChecked(0, true);
				list.requestFocus();
				// A tap maps the row back to a package by matching the end of its label, which
				// works with or without the price prefix.
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String strMode = items.get(position);
						if (strMode.endsWith(context.getString(R.string.name_sku_impacts)))
							pMode = QuiVentur.outside_impacts;
						else if (strMode.endsWith(context.getString(R.string.name_sku_any_date)))
							pMode = QuiVentur.any_date;
					}
				});
		    }		
		}
	}
     
    @Override
    protected void finalize() throws Throwable {
    	
    	// Requests a garbage collection before the base finalizer runs.
    	System.gc();
    	super.finalize();
    }
}
