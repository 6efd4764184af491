/*
 * Collects the static shortcuts that installed apps declare in their shortcuts XML and shows them
 * as icons. populate sets the title on the calling thread, then scans on BackgroundExecutor. It
 * lists launcher activities, reads each one's "android.app.shortcuts" meta-data XML with the
 * owning app's Resources, and turns each shortcut element into an ActionItem. The finished list
 * reaches the adapter on the main thread, and an exception is shown as a toast instead. Each
 * item's key packs the package name with the serialized Intent, and its subtitle names the icon
 * resource for IconLoader.
 */
package com.example.xf.negativeonescreen.pro.holder;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.adapter.AppAdapter;
import com.example.xf.negativeonescreen.pro.adapter.IconListAdapter;
import com.example.xf.negativeonescreen.pro.util.BackgroundExecutor;
import com.example.xf.negativeonescreen.pro.util.IconLoader;
import com.example.xf.negativeonescreen.pro.util.Toaster;
import com.example.xf.negativeonescreen.pro.model.ActionItem;
import com.example.xf.negativeonescreen.pro.model.BaseItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SystemShortcutPanel extends GridPanelBase implements AppAdapter.ItemListener{
    public SystemShortcutPanel(View itemView, View.OnClickListener onClickListener) {
        super(itemView, onClickListener);
    }

    // 实时读取xml
    @Override
    public void populate(TextView titleView, final RecyclerView recyclerView, final IconListAdapter iconAdapter, final GridLayoutManager layoutManager) {
        titleView.setText("静态ShortCut");

        // Package queries and XML parsing run off the main thread, and the adapter is touched only
        // inside the runOnMainThread callbacks. Since GridPanelBase calls populate on every bind,
        // each bind starts a new scan.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageManager pm = itemView.getContext().getPackageManager();
                    Intent mainintent = new Intent(Intent.ACTION_MAIN);
                    mainintent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // GET_META_DATA makes the returned activity infos carry their meta-data, which
                    // loadXmlMetaData needs to find the XML.
                    List<ResolveInfo> infos = pm.queryIntentActivities(mainintent,PackageManager.GET_META_DATA);
                    // With no launcher activities nothing is posted, so the adapter keeps whatever
                    // items it already had.
                    if(infos != null && infos.size() > 0){
                        List<BaseItem> shortcuts = new ArrayList<>();
                        for(int i=0; i<infos.size(); i++){
                            ResolveInfo info = infos.get(i);
                            // Returns null when the activity declares no such meta-data. The
                            // lookup is per activity, so an app whose several launcher activities
                            // each declare it contributes its shortcuts once for each.
                            XmlResourceParser parser = info.activityInfo.loadXmlMetaData(pm, "android.app.shortcuts");
                            if(parser != null) {
                                // getResourcesForApplication can throw for a package that has gone
                                // away. Any exception ends the whole scan, so no partial list is
                                // posted; the parser is closed either way.
                                try {
                                    parseShortcuts(parser, pm.getResourcesForApplication(info.activityInfo.packageName), info.activityInfo.packageName, shortcuts);
                                } finally {
                                    parser.close();
                                }
                            }
                        }
                        // The list is complete when posted and not touched again on the background
                        // thread, so the main thread can hand it to the adapter as is.
                        BackgroundExecutor.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                iconAdapter.setIconItems(shortcuts);
                                iconAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (Exception e) {
                    BackgroundExecutor.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the exception's message reaches the user.
                            Toaster.showShort(e.getMessage());
                        }
                    });
                }
            }

            // Walks the parser event by event until END_DOCUMENT. The current item, the current
            // Intent, the last targetPackage and the last extra name are kept across tags. A
            // shortcut start tag opens an item, an intent start tag opens an Intent, extra tags
            // add to that Intent, the intent end tag stores the Intent in the item's key, and the
            // shortcut end tag appends the item. Tags are written to without null checks, so
            // intent is expected inside shortcut and extra inside intent.
            private void parseShortcuts(XmlResourceParser parser, Resources resources, String pkgName, List<BaseItem> list) throws IOException, XmlPullParserException {
                int event = parser.getEventType();
                ActionItem actionItem = null;
                Intent intent = null;
                String lastTargetPackage = null;
                String lastExtraName = null;
                while (event != XmlResourceParser.END_DOCUMENT){
                    switch (event){
                        case XmlPullParser.START_TAG:
                            if( "shortcut".equals(parser.getName())){
                                actionItem = new ActionItem();
                                actionItem.setType(ActionItem.TYPE_STATIC_SHORTCUT);
                                for(int i=0; i<parser.getAttributeCount(); i++){
                                    switch (parser.getAttributeName(i)){
                                        case "shortcutShortLabel":
                                            // The label comes from the target app's Resources, not
                                            // this app's. getAttributeResourceValue returns the
                                            // default 0 when the attribute is not a resource
                                            // reference.
                                            actionItem.setName(resources.getString(parser.getAttributeResourceValue(i, 0)));
                                            break;
                                        case "icon":
                                            // Gives a subtitle of the form "id/<package>/<resource
                                            // id>", with the id as decimal text; loadIcon passes
                                            // this string to IconLoader.
                                            actionItem.setSubtitle("id/" + pkgName + "/" +parser.getAttributeResourceValue(i, 0));
                                            break;
                                    }
                                }
                            }else if("intent".equals(parser.getName())){
                                intent = new Intent();
                                for(int i=0; i<parser.getAttributeCount(); i++){
                                    switch (parser.getAttributeName(i)){
                                        case "action":
                                            intent.setAction(parser.getAttributeValue(i));
                                            break;
                                        case "data":
                                            intent.setData(Uri.parse(parser.getAttributeValue(i)));
                                            break;
                                        case "targetPackage":
                                            // Only remembered here; the component is built when
                                            // targetClass is read, so targetPackage must come
                                            // earlier among the attributes. It is never cleared,
                                            // so a later intent without its own targetPackage
                                            // reuses the previous one.
                                            lastTargetPackage = parser.getAttributeValue(i);
                                            break;
                                        case "targetClass":
                                            intent.setComponent(new ComponentName(lastTargetPackage, parser.getAttributeValue(i)));
                                            break;
                                    }
                                }
                            }else if("extra".equals(parser.getName())){
                                for(int i=0; i<parser.getAttributeCount(); i++){
                                    switch (parser.getAttributeName(i)){
                                        case "name":
                                            lastExtraName = parser.getAttributeValue(i);
                                            break;
                                        case "value":
                                            // Each value is stored as a String extra under the
                                            // most recent name; a value read before any name uses
                                            // a null name.
                                            intent.putExtra(lastExtraName, parser.getAttributeValue(i));
                                            break;
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if("intent".equals(parser.getName())){
                                // The key format is "<package>;<Base64 of the Intent parcel>". If
                                // a shortcut has several intents, each end tag overwrites the key,
                                // so the last one wins.
                                actionItem.setKey(pkgName + ";" + encodeParcelable(intent));
                            }else if("shortcut".equals(parser.getName())){
                                // The item is appended only at its closing tag, after its intent
                                // has been stored in the key.
                                list.add(actionItem);
                            }
                            break;
                        default:
                            break;
                    }
                    event = parser.next();
                }
            }

            // 序列化对象到base64
            private String encodeParcelable(Parcelable parcelable) {
                // Writes the Intent into a pooled Parcel and copies out its bytes with marshall.
                // The Parcel is returned to the pool only after that, because the bytes are read
                // from it.
                Parcel parcel = Parcel.obtain();
                parcelable.writeToParcel(parcel, 0);
                byte[] data = parcel.marshall();
                parcel.recycle();
                // Base64.DEFAULT wraps the output with line breaks, so a long key spans several
                // lines and its decoder must accept them.
                return Base64.encodeToString(data, Base64.DEFAULT);
            }
        });
    }

@Override
    public void loadIcon(ImageView ivIcon, BaseItem item) {
            // Hands IconLoader the "id/<package>/<resource id>" subtitle set in parseShortcuts.
            IconLoader.getInstance().loadIcon(ivIcon, item.getSubtitle());
    }
}
