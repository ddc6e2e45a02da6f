/*
 * Shows a custom share chooser for a UrlModel and routes the user's pick to a target.
 * shareNatively lists the activities that accept a plain-text ACTION_SEND, plus the in-app
 * conversation composer, in a grid inside an AlertDialog. A tap sends Twitter and Facebook picks
 * to the app's own share activities. Other picks get a subject and text carrying a short link and
 * are launched directly. SMS, mail and other picks also report a share metric, built by
 * round-tripping the item through ShareDataBean.
 */
package com.obrotia.android.app.util.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.obrotia.android.api.SuMetrics;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.conversation.ConversationComposeActivity;
import com.obrotia.android.app.activity.share.FacebookNativeShareActivity;
import com.obrotia.android.app.activity.share.TwitterNativeShareActivity;
import com.obrotia.android.app.adapters.ShareAppAdapter;
import com.obrotia.android.app.b.ShareType;
import com.obrotia.android.app.item.DrawableTextPair;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.SubmitUrlUtil;
import com.obrotia.api.objects.datamodel.UrlModel;
import com.obrotia.metricreport.enums.ShareTarget;
import com.obrotia.metricreport.metrics.SuMetricTapShare;

import java.util.ArrayList;
import java.util.List;

public class ShareUtility {

	private static final String TAG = ShareUtility.class.getSimpleName();
	/**
	 * Holds the most recent target query; each shareNatively call replaces it, so it is state
	 * shared across calls.
	 */
	private static List<ResolveInfo> resolveInfos;
	
	public static void shareNatively(final UrlModel itemToShare, final Context context) {
		// Does nothing unless the item, its url and its urlId are all present, since the short
		// link and the share extras need them.
		if (itemToShare != null && itemToShare.url != null && itemToShare.urlId != null) {

			// Save the url being shared
			SubmitUrlUtil.saveSubmitUrl(itemToShare.url);
			
			//Log the Other tap-share menu option
			SuMetricTapShare.send(ShareTarget.MORE_OPTIONS);

			SuLog.debug(false, TAG, "shareNatively: " + itemToShare.url);
			
			final String title = itemToShare.title;

			CharSequence subject = context.getText(R.string.check_this_out);
			String subject2;

			String trafficcode = "";
			if (itemToShare.trackingCode != null) {
				trafficcode = "/:" + itemToShare.trackingCode; 
			}
			
			// With urlId 42 and tracking code abc the link ends in su/42/:abc; without a tracking
			// code it ends in su/42.
			StringBuilder buf = new StringBuilder().append("http://www.links.example/")
			.append("su").append("/").append(itemToShare.urlId).append(trafficcode);

			final String shortUrl = buf.toString();

			boolean useShortUrlAsOnlySubject = false;

			// A real title (non-empty and not itself a link) is quoted into the subject, and the
			// text becomes subject, dash, short link. Otherwise the text is subject, space, short
			// link. subject2 is built before the trailing colon is trimmed, so only the subject
			// loses it.
			if (!TextUtils.isEmpty(title) && !title.startsWith("http:") && !title.startsWith("https:")) {
				subject = subject + " '" + title + "'";
				subject2 = subject + " - " + shortUrl;
				useShortUrlAsOnlySubject = false;
			} else {
				subject2 = subject + " " + shortUrl;

				if (subject.toString().endsWith(":")) {
					// Trim the trailing ":" from the subject
					CharSequence orig = subject.toString();
					subject = orig.subSequence(0, orig.length()-1);
				}

				useShortUrlAsOnlySubject = true;
			}

			final CharSequence trimmedSubject = subject;
			final String finalSubject2 = subject2;
			// Also read in the Twitter branch to pick the delimiter between title and link.
			final boolean umSubjectFinal = useShortUrlAsOnlySubject;
			final String finalShortUrl = shortUrl;
			final String finalTitle = title;

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");

			final PackageManager packageManager = context.getPackageManager();
			resolveInfos = packageManager.queryIntentActivities(share,PackageManager.MATCH_DEFAULT_ONLY);
			
			final List<ResolveInfo> resolveList = new ArrayList<ResolveInfo>();
			
			final ArrayList<DrawableTextPair> adapterList = new ArrayList<DrawableTextPair>();
			LayoutInflater li = LayoutInflater.from(context);
			LinearLayout linearLayout = (LinearLayout) li.inflate(R.layout.layout_custom_share_menu, null);
			GridView gridView = (GridView) linearLayout.findViewById(R.id.customShareGrid);

			// create a Screened Share intent that will be used with the internal conversation share
			final Intent cmgs = ShareDataBean.createShareIntent(context, ConversationComposeActivity.class, itemToShare, ShareType.SHARE_TYPE_CONVERSATION);
			// resolve screened share activity information
			ResolveInfo cmgsResolveInfo = packageManager.resolveActivity(cmgs, 0);
			// Adds the in-app conversation composer, which the ACTION_SEND query above does not
			// return.
			resolveInfos.add(cmgsResolveInfo); 

			// Inserts each kept target at index 0 of both lists, so the grid shows them in reverse
			// query order and a grid position maps straight to the same index in resolveList.
			for (final ResolveInfo resolveInfo : resolveInfos) {
				if (isInternalShareTarget(resolveInfo.activityInfo.name)) {
					continue;
				}
				adapterList.add(0, new DrawableTextPair(resolveInfo.loadIcon(packageManager), resolveInfo.loadLabel(packageManager).toString()));
				resolveList.add(0, resolveInfo);
			}
			

			ShareAppAdapter adapter = new ShareAppAdapter(context, R.layout.list_item_custom_share_menu, adapterList);
			gridView.setAdapter(adapter);							

			final AlertDialog dialog = new AlertDialog.Builder(context)
			.setView(linearLayout)
			.create();


			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView,
						View arg1, int pos, long arg3) {

					final ResolveInfo resolveInfo = resolveList.get(pos);
					String label = resolveInfo.loadLabel(packageManager).toString();
					final String act = resolveInfo.activityInfo.name;
					String pkg = resolveInfo.activityInfo.packageName;
					
					
					// The conversation composer reuses cmgs, which already carries the item's
					// extras from createShareIntent; other picks get a fresh ACTION_SEND intent.
					boolean useScreenedShare = act.equals("com.obrotia.android.app.activity.conversation.ConversationComposeActivity") ? true : false;

					Intent share;

					if (useScreenedShare) {
						share = cmgs;
					} else {
						share = new Intent(android.content.Intent.ACTION_SEND);
					}
					
					share.setType("text/plain");
					// Default subject, replaced below for targets that are not excluded.
					share.putExtra(Intent.EXTRA_SUBJECT, context.getText(R.string.menu_share_title));

					SuLog.debug(false, TAG, "user shared using packageName  : " + pkg);

					// Clipboard and Facebook-named activities receive only the short link as text.
					if (isExcludedActivity(act)) {
						share.putExtra(Intent.EXTRA_TEXT, finalShortUrl);
					} else if (umSubjectFinal) {
						share.putExtra(Intent.EXTRA_SUBJECT, trimmedSubject);
						share.putExtra(Intent.EXTRA_TEXT, finalSubject2);
					} else {
						share.putExtra(Intent.EXTRA_SUBJECT, trimmedSubject);
						share.putExtra(Intent.EXTRA_TEXT, finalSubject2);
					}

					// SMS and mail are detected by package name. The item is packed into an intent
					// and read back into a ShareDataBean only to build the metric payload; that
					// intent is not started.
					if (isSmsApp(packageManager, resolveInfo)) {
						SuLog.log(ShareUtility.class.getSimpleName(), "SU :: isMessagingApp : " + label);
						Intent i = ShareDataBean.createShareIntent(context, ShareUtility.class, itemToShare,ShareType.SHARE_TYPE_SMS);
						ShareDataBean s = new ShareDataBean(i);
						SuMetrics.shareTo(ShareTarget.NATIVE_SMS, s);
					} else if (isMailApp(packageManager, resolveInfo)) {
						SuLog.log(ShareUtility.class.getSimpleName(), "SU :: isMailApp : " + label);
						Intent i = ShareDataBean.createShareIntent(context, ShareUtility.class, itemToShare,ShareType.SHARE_TYPE_EMAIL);
						ShareDataBean s = new ShareDataBean(i);
						SuMetrics.shareTo(ShareTarget.NATIVE_EMAIL, s);
					} else {
						if (pkg.equals("com.twitter.android")) {
								// /TWITTER :
							String delim = ": "; 
							if (umSubjectFinal) {
								// With no real title the tweet reads check-this-out text plus link
								// instead of title, colon, link.
								delim = context.getText(R.string.check_this_out) + " ";
							} 
						
							// Shorten the title so the tweet stays within the character limit
							int twitterCharCount = 140;
							String tapShareTwitterText = context.getText(R.string.twitter_link).toString();
							String shortenedUrlText = finalShortUrl + " " + tapShareTwitterText;
							// Room left for the title. With a two-character delimiter and a
							// 50-character link text, len1 = 140 - (13 + 2 + 50) + 3 = 78, so a
							// longer title is cut to 77 characters plus an ellipsis.
							Integer len1 = twitterCharCount - (13+delim.length()+shortenedUrlText.length()) + 3;
							String builtUrl = (finalTitle.length() > len1? finalTitle.substring(0, len1-1) + "\u2026" : finalTitle) + delim + shortenedUrlText;
							share.setClass(context, TwitterNativeShareActivity.class);
							Intent i = ShareDataBean.createShareIntent(context, TwitterNativeShareActivity.class, itemToShare,ShareType.SHARE_TYPE_TWITTER);
							// The prebuilt tweet text rides under the key ShareDataBean reads into
							// builtUrl; the return below skips the generic launch.
							i.putExtra("KEY_BUILT_URL", builtUrl);
							context.startActivity(i);
							dialog.dismiss();
							return;
							
							// /FACEBOOK :
						} else if (pkg.equals("com.facebook.katana")) {
							// uses NativeFacebook share
							Intent i = ShareDataBean.createShareIntent(context, FacebookNativeShareActivity.class,itemToShare, ShareType.SHARE_TYPE_FACEBOOK);
							// Starts the app's Facebook share activity with the item's extras
							// instead of the external app, then closes the chooser.
							context.startActivity(i);
							dialog.dismiss();
							return;
						} else {
							// Any other target is reported under the more-options metric before
							// the generic launch.
							Intent i = ShareDataBean.createShareIntent(context, ShareUtility.class, itemToShare,ShareType.SHARE_TYPE_OTHER);
							ShareDataBean s = new ShareDataBean(i);
							SuMetrics.shareTo(ShareTarget.MORE_OPTIONS, s);
						}
					}
					// sets the share intent up
					share.setPackage(pkg);
					share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Pins the launch to the exact chosen package and activity. For the composer,
					// this also overrides the class set by createShareIntent.
					// FLAG_ACTIVITY_NEW_TASK lets the start work when context is not an Activity.
					share.setClassName(pkg, act);	

					// go!
					context.startActivity(share);
					// write the app label to the log
					SuLog.debug(false, TAG, "user shared using : " + label);
					dialog.dismiss();
				}
			});

			// Anchors the dialog to the bottom-left of the screen, 20 px in from the left edge.
			WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

			wmlp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			wmlp.x = 20;
			wmlp.y = wmlp.height/3;


			dialog.show();

		}
	}

	

	/**
	 * Matches by substring, so any activity name containing either entry counts as excluded.
	 */
	private static boolean isExcludedActivity(String packageName) {
		String[] excObj = new String[] { "SendTextToClipboardActivity", "com.facebook"}; 
		for (String s:  excObj) {
			if (packageName.contains(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the given name is a substring of the space-separated list; these activities are
	 * left out of the grid.
	 */
	private static boolean isInternalShareTarget(String packageName) {
		String options = "com.twitter.android.DMActivity com.obrotia.android.app.activity.SubmitPageActivity com.obrotia.android.app.activity.conversation.ShareConversationComposeActivity";
		return options.contains(packageName);
	}
	
	/**
	 * Asks PackageManager which activities view an smsto: address and checks whether the picked
	 * target's package is among them.
	 */
	private static boolean isSmsApp(PackageManager packageManager, ResolveInfo r) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:123456789"));
		List<ResolveInfo> info = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : info) {
			String pkg = resolveInfo.activityInfo.packageName;
			if (pkg.equals(r.activityInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same test as isSmsApp, using a mailto: address to find mail apps.
	 */
	private static boolean isMailApp(PackageManager packageManager, ResolveInfo r) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:anonymous@mailinator.com"));
		List<ResolveInfo> info = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : info) {
			String pkg = resolveInfo.activityInfo.packageName;
			if (pkg.equals(r.activityInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

}
