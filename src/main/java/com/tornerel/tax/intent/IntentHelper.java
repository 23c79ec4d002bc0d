package com.tornerel.tax.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.safedk.android.utils.Logger;
import com.tornerel.tax.crypto.StringDecryptor;
import com.tornerel.tax.intent.service.RemoteServiceProxy;
import com.tornerel.tax.intent.service.ServiceConnector;
import com.tornerel.tax.intent.service.ServiceIdInfo;
import com.tornerel.tax.intent.urlhandler.UrlHandlerType;
import com.tornerel.tax.intent.webclient.DefaultChromeClient;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.utils.webview.TaxBrowserActivity;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntentHelper {
    public static void handleIntent(Context context, Intent intent) throws IntentException {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(intent);

        if (canHandleIntent(context, intent)) {
            String message = StringDecryptor.decrypt(new byte[0], new byte[0]) + intent;
            if (!(context instanceof Activity)) {
                // if this is being called from outside of an activity (e.g. application context), we
                // must add the FLAG_ACTIVITY_NEW_TASK flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            launchIntent(context, intent);
            return;
        }
        String url = intent.getStringExtra(StringDecryptor.decrypt(new byte[0], new byte[0]));
        if (TextUtils.isEmpty(url)) {
            if (StringDecryptor.decrypt(new byte[0], new byte[0]).equalsIgnoreCase(intent.getScheme())) {
                throw new IntentException(StringDecryptor.decrypt(new byte[0], new byte[]{81, 84}) + intent.toString());
            }

            // Else open a Uri built from the intent's package.
            Preconditions.checkNotNull(intent);
            Uri uri = Uri.parse(StringDecryptor.decrypt(new byte[0], new byte[]{-125, 110}) + intent.getPackage());
            openUri(context, uri);
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (StringDecryptor.decrypt(new byte[0], new byte[]{-53, 96}).equalsIgnoreCase(scheme) ||
                StringDecryptor.decrypt(new byte[0], new byte[0]).equalsIgnoreCase(scheme)) {
            openInAppBrowser(context, uri, null);
        } else {
            openUri(context, uri);
        }
    }

    /**
     * Returns the direct children of <code>parent</code> whose node name equals
     * <code>nodeQuery</code> and that match the attribute filter.
     *
     * @param parent The parent {@link org.w3c.dom.Node} to start looking from. This
     * Node will not be considered a match.
     * @param nodeQuery The node name to match.
     * @param attributeName
     * @param attributeValues
     *
     * @return A List of matching Nodes, or null if <code>parent</code> or
     * <code>nodeQuery</code> is null.
     */
    public static List<Node> findChildNodes(Node parent,
                                            String nodeQuery,
                                            String attributeName,
                                            List<String> attributeValues) {
        if (parent == null || nodeQuery == null) {
            return null;
        }
        List<Node> foundNodes = new ArrayList<Node>();
        NodeList allNodes = parent.getChildNodes();
        for (int i = 0; i < allNodes.getLength(); i++) {
            Node potentialMatchNode = allNodes.item(i);
            if (potentialMatchNode.getNodeName().equals(nodeQuery) &&
                    matchesAttribute(potentialMatchNode, attributeName, attributeValues)) {
                foundNodes.add(potentialMatchNode);
            }
        }
        return foundNodes;
    }

    /**
     * Find and return a {@link org.w3c.dom.Node} among its children that match the specified
     * criteria. If multiple Nodes match the criteria, only the first one will be returned.
     *
     * @param parent The parent {@link org.w3c.dom.Node} to start looking from. This
     * Node will not be considered a match.
     * @param nodeQuery The node name to match.
     * @param attributeName
     * @param attributeValues
     *
     * @return The node if one is found. Otherwise returns null.
     *
     * @see #findChildNodes(org.w3c.dom.Node, String, String, java.util.List)
     */
    public static Node findFirstNode(Node parent,
                                     String nodeQuery,
                                     String attributeName,
                                     List<String> attributeValues) {
        if (parent == null || nodeQuery == null) {
            return null;
        }
        List<Node> allNodes = findChildNodes(parent, nodeQuery, attributeName, attributeValues);
        if (allNodes != null && !allNodes.isEmpty()) {
            return allNodes.get(0);
        }
        return null;
    }

    /**
     * Returns the first child whose nodeName matches <code>nodeName</code>.
     * Returns null if none exists.
     *
     * @see #findChildNodes(org.w3c.dom.Node, String, String, java.util.List)
     */
    public static Node findFirstChild(Node parent, String nodeName) {
        return findFirstNode(parent, nodeName, null, null);
    }

    /**
     * Returns all direct children whose nodeName matches <code>nodeName</code>, or null if
     * <code>parent</code> or <code>nodeName</code> is null.
     *
     * @see #findChildNodes(org.w3c.dom.Node, String, String, java.util.List)
     */
    public static List<Node> findChildren(Node parent, String nodeName) {
        return findChildNodes(parent, nodeName, null, null);
    }

    /**
     * Gets content of the node.
     * @param node
     */
    public static String getNodeText(Node node) {
        if (node != null) {
            if (node.getFirstChild() != null) {
                if (node.getFirstChild().getNodeValue() != null) {
                    return node.getFirstChild().getNodeValue().trim();
                }
            }
        }
        return null;
    }

    /**
     * Gets the first non-null content of the tags with tagName. If xmlDocument is null, null is returned.
     * @param xmlDocument XmlDocument to get text out of.
     * @param tagName The name of the tags to get text out of.
     */
    public static String getFirstTagText(Document xmlDocument,
                                         String tagName) {
        String text = null;
        if (xmlDocument != null) {
            final NodeList impressionNodes = xmlDocument.getElementsByTagName(tagName);
            if (impressionNodes != null) {
                for (int i = 0; i < impressionNodes.getLength(); i++) {
                    final Node currentNode = impressionNodes.item(i);
                    if (currentNode != null && matchesAttribute(currentNode, null, null)) {
                        text = getNodeText(currentNode);
                        if (text != null)
                            break;
                    }
                }
            }
        }
        return text;
    }

    /**
     * @param attributeName Set to null to ignore the attribute filter.
     * @param attributeValues Set to null to ignore the attribute filter.
     * */
    public static boolean matchesAttribute(Node node,
                                           String attributeName,
                                           List<String> attributeValues) {
        if (attributeName != null && attributeValues != null) {
            NamedNodeMap nodeMap = node.getAttributes();
            if (nodeMap != null) {
                Node item = nodeMap.getNamedItem(attributeName);
                if (item != null && attributeValues.contains(item.getNodeValue())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Gets the value of an attribute of the node.
     * @param node
     * @param name Attribute name.
     * */
    public static String getAttributeValue(Node node, String name) {
        if (node != null) {
            NamedNodeMap nodeMap = node.getAttributes();
            Node item = nodeMap.getNamedItem(name);
            if (item != null) {
                return item.getNodeValue();
            }
        }
        return null;
    }

    /**
     * Gets the integer value of an attribute of the node.
     * If the attribute is not a number or does not exist, null is returned.
     * @param node
     * @param name Attribute name.
     * */
    public static Integer getIntAttribute(Node node, String name) {
        if (node != null) {
            try {
                return Integer.parseInt(getAttributeValue(node, name));
            } catch (NumberFormatException e) {}
        }
        return null;
    }

    /**
     * Converts a density-independent pixel value to a pixel value.
     * @param context A context.
     * @param dip A value in dip.
     * @return An integer.
     */
    public static int dpToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density);
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
            return !activities.isEmpty();
        } catch (NullPointerException npe) {
            return false;
        }
    }

    public static boolean hasSpecialPrefix(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(StringDecryptor.decrypt(new byte[0], new byte[0]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param context Required
     * @param uri Required
     * @throws IntentException if no activity can handle the URI.
     */
    public static void openUri(Context context, Uri uri) throws IntentException {
        Intent viewIntent = new Intent(StringDecryptor.decrypt(new byte[0], new byte[0]), uri);

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(uri);

        if (canHandleIntent(context, viewIntent)) {
            handleIntent(context, viewIntent);
        } else {
            throw new IntentException(StringDecryptor.decrypt(new byte[0], new byte[0]) +
                    uri + StringDecryptor.decrypt(new byte[0], new byte[0]));
        }
    }

    /**
     * Parses the url as an intent URI. Loads its fallback url extra into the web view if
     * it is a web (http or https) url, otherwise starts the intent if an activity resolves it.
     * */
    public static boolean handleIntentUrl(Context context, WebView webview, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                String fallbackUrl = intent.getStringExtra(StringDecryptor.decrypt(new byte[0], new byte[]{-68, 85}));
                if (URLUtil.isNetworkUrl(fallbackUrl) && webview != null) {
                    // If this intent specifies a web fallback url, we'll try to load it in the webview
                    webview.loadUrl(fallbackUrl);
                    return true;
                } else if (intent.resolveActivity(context.getPackageManager()) != null) {
                    safeStartActivity(context, intent);
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.d(StringDecryptor.decrypt(new byte[0], new byte[0]),
                    StringDecryptor.decrypt(new byte[0], new byte[0]) + ex);
        }
        return false;
    }

    /**
     * @param context Required
     * @param uri
     * @param titleUsedInLogEvent
     * @throws IntentException if intent could not be handled.
     */
    public static void openInAppBrowser(Context context,
                                        Uri uri,
                                        String titleUsedInLogEvent)
            throws IntentException {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(uri);

        LogUtil.d(StringDecryptor.decrypt(new byte[0], new byte[0]),
                StringDecryptor.decrypt(new byte[0], new byte[]{-119, -101}) + uri);
        Bundle bundle = new Bundle();
        bundle.putString(StringDecryptor.decrypt(new byte[0], new byte[0]), uri.toString());

        if (!TextUtils.isEmpty(titleUsedInLogEvent)) {
            bundle.putString(StringDecryptor.decrypt(new byte[0], new byte[0]), titleUsedInLogEvent);
        }
        Intent i = new Intent(context, TaxBrowserActivity.class);

        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtras(bundle);
        String message = StringDecryptor.decrypt(new byte[0], new byte[]{98, 103}) + String.valueOf(uri) +
                StringDecryptor.decrypt(new byte[0], new byte[]{19, 85});
        launchIntent(context, i);
    }

    public static void openBrowser(Context context,
                                   Uri uri,
                                   String titleUsedInLogEvent) throws IntentException {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(uri);

        Intent intent = new Intent(StringDecryptor.decrypt(new byte[0], new byte[0]), uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        launchIntent(context, intent);
    }

    /**
     * Builds an intent from a fixed action and a fixed Uri.
     */
    public static Intent buildBrowserIntent() {
        return new Intent(
                StringDecryptor.decrypt(new byte[0], new byte[]{-15, 33}),
                Uri.parse(StringDecryptor.decrypt(new byte[0], new byte[0])));
    }

    public static void dispatchUrl(Context context,
                                   String url) {
        EnumSet<UrlHandlerType> handlerModes = EnumSet.of(UrlHandlerType.NOOP);
        UrlDispatcher.initialize();
        handlerModes = EnumSet.copyOf(UrlDispatcher.handlerModes);
        FallbackHandler fallbackHandler = new FallbackHandler();

        UrlDispatcher dispatcher = new UrlDispatcher(handlerModes, fallbackHandler);
        dispatcher.dispatch(context, url);
    }

    /**
     * Builds an Intent whose data is the Uri read from a query parameter of <code>uri</code>.
     * @param uri
     * @return
     * @throws Exception if the uri is not handled or lacks the parameter.
     */
    public static Intent buildNativeBrowserIntent(Uri uri) throws Exception {
        Preconditions.checkNotNull(uri);

        if (!UrlHandlerType.OPEN_NATIVE_BROWSER.shouldTryHandlingUrl(uri)) {
            throw new Exception(StringDecryptor.decrypt(new byte[0], new byte[0]));
        }

        if (!StringDecryptor.decrypt(new byte[0], new byte[]{-63, 47}).equals(uri.getHost())) {
            throw new Exception(StringDecryptor.decrypt(new byte[0], new byte[0]));
        }

        String nativeBrowserUrl;
        try {
            nativeBrowserUrl = uri.getQueryParameter(
                    StringDecryptor.decrypt(new byte[0], new byte[]{-23, 102}));
        } catch (UnsupportedOperationException e) {
            LogUtil.d(StringDecryptor.decrypt(new byte[0], new byte[0]),
                    StringDecryptor.decrypt(new byte[0], new byte[]{-46, -38}) + uri);
            throw new Exception(StringDecryptor.decrypt(new byte[0], new byte[0]));
        }

        if (nativeBrowserUrl == null) {
            throw new Exception(StringDecryptor.decrypt(new byte[0], new byte[]{-3, 25}));
        }

        Uri nativeBrowserUri = Uri.parse(nativeBrowserUrl);
        return new Intent(StringDecryptor.decrypt(new byte[0], new byte[]{-55, 111}), nativeBrowserUri);
    }

    public static void launchIntent(Context context, Intent intent) throws IntentException {
        Preconditions.validator.check(context);
        Preconditions.validator.check(intent);
        try {
            Preconditions.checkNotNull(context);
            Preconditions.checkNotNull(intent);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            safeStartActivity(context, intent);
        } catch (Throwable t) {
            throw new IntentException(String.valueOf(t));
        }
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        NetworkInfo currentNetworkInfo = null;

        try {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(StringDecryptor.decrypt(new byte[0], new byte[]{106, 120}));
            currentNetworkInfo = manager.getActiveNetworkInfo();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        if (currentNetworkInfo != null && currentNetworkInfo.isConnected()) {
            isConnected = true;
        }

        return isConnected;
    }

    // Check special Scheme.
    public static boolean isSpecialScheme(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                String protocol = Uri.parse(url).getScheme();
                return protocol.equals(StringDecryptor.decrypt(new byte[0], new byte[]{-90, -17}));
            }
        } catch (Throwable t) {
            LogUtil.d(StringDecryptor.decrypt(new byte[0], new byte[]{-115, 48}),
                    Log.getStackTraceString(t));
        }
        return false;
    }

    // Check open url.
    public static boolean isOpenableUrl(Context context, String url) {
        boolean openable = false;
        try {
            new URL(url);
            openable = true;
        } catch (Exception e) {
        }

        if (!openable) {
            try {
                Intent intent = new Intent(StringDecryptor.decrypt(new byte[0], new byte[]{-30, 25}), Uri.parse(url));
                openable = canHandleIntent(context, intent);
            } catch (Exception e) {
            }
        }

        return openable;
    }

    // Check allow host.
    public static boolean isAllowedHost(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri == null || TextUtils.isEmpty(uri.getHost())) {
                    return false;
                }
                return TextUtils.equals(StringDecryptor.decrypt(new byte[0], new byte[]{-36, 26}), uri.getHost())
                        || TextUtils.equals(StringDecryptor.decrypt(new byte[0], new byte[]{-97, -15}), uri.getHost());
            }
        } catch (Throwable t) {
            LogUtil.d(StringDecryptor.decrypt(new byte[0], new byte[]{-92, -40}),
                    Log.getStackTraceString(t));
        }
        return false;
    }

    public static void setDefaultChromeClient(WebView webView) {
        webView.setWebChromeClient(new DefaultChromeClient());
    }

    // Binds a remote service off the main thread and reads an identifier and a flag from it.
    public static ServiceIdInfo fetchServiceIdInfo(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(StringDecryptor.decrypt(new byte[0], new byte[]{-99, 113}), new Throwable());
        }

        try {
            final PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(StringDecryptor.decrypt(new byte[0], new byte[]{95, -66}), 0);
        } catch (Exception e) {
            throw e;
        }

        final ServiceConnector connector = new ServiceConnector();
        final Intent intent = new Intent(StringDecryptor.decrypt(new byte[0], new byte[0]));
        intent.setPackage(StringDecryptor.decrypt(new byte[0], new byte[0]));
        final boolean connected = context.bindService(intent, connector, Context.BIND_AUTO_CREATE);
        if (!connected) {
            throw new IOException(StringDecryptor.decrypt(new byte[0], new byte[]{-15, 75}));
        }

        try {
            final IBinder binderService = connector.getBinder();
            final RemoteServiceProxy proxy = new RemoteServiceProxy(binderService);
            final String id = proxy.getIdentifier();
            final boolean flag = proxy.setFlag(true);
            final ServiceIdInfo info = new ServiceIdInfo(id, flag);
            LogUtil.d(StringDecryptor.decrypt(new byte[0], new byte[]{112, -39}),
                    StringDecryptor.decrypt(new byte[0], new byte[]{117, 48}) + info.id +
                            StringDecryptor.decrypt(new byte[0], new byte[]{123, -26}) + info.enabled);
            return info;
        } catch (Exception e) {
            throw e;
        } finally {
            context.unbindService(connector);
        }
    }

    // Builds a share intent from two query parameters of the uri.
    public static Intent generateShareTwitterIntent(Uri uri) throws Exception {
        if (!UrlHandlerType.HANDLE_SHARE_TWEET.shouldTryHandlingUrl(uri)) {
            throw new Exception(StringDecryptor.decrypt(new byte[0], new byte[0]));
        }

        String queryParameter;
        String secondParameter;
        try {
            queryParameter = uri.getQueryParameter(StringDecryptor.decrypt(new byte[0], new byte[]{115, 5}));
            secondParameter = uri.getQueryParameter(StringDecryptor.decrypt(new byte[0], new byte[]{-120, 57}));
        } catch (UnsupportedOperationException e) {
            LogUtil.d(StringDecryptor.decrypt(new byte[0], new byte[0]),
                    StringDecryptor.decrypt(new byte[0], new byte[0]) + uri);
            throw new Exception(StringDecryptor.decrypt(new byte[0], new byte[]{-21, 64}));
        }

        if (TextUtils.isEmpty(queryParameter)) {
            throw new Exception(StringDecryptor.decrypt(new byte[0], new byte[0]));
        }

        if (TextUtils.isEmpty(secondParameter)) {
            throw new Exception(StringDecryptor.decrypt(new byte[0], new byte[0]));
        }

        String HTTP_FORMAT = StringDecryptor.decrypt(new byte[0], new byte[0]);
        String tweetLink = String.format(HTTP_FORMAT, queryParameter, secondParameter);

        String FORMAT = StringDecryptor.decrypt(new byte[0], new byte[]{-96, -66});
        String message = String.format(FORMAT, queryParameter, tweetLink);
        Intent intent = new Intent(StringDecryptor.decrypt(new byte[0], new byte[0]));
        intent.setType(StringDecryptor.decrypt(new byte[0], new byte[]{-18, 25}));
        intent.putExtra(StringDecryptor.decrypt(new byte[0], new byte[]{-45, 118}), message);
        intent.putExtra(StringDecryptor.decrypt(new byte[0], new byte[0]), message);
        return intent;
    }

    // Logs the call and starts the activity unless the intent is null.
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
