/*
 * Downloads an RSS feed as text and reduces it to a response holding at most one item. fetch reads
 * the default URL, or the chiebukuro.blog.url system property when that is set, and passes the
 * body to parseFeed. XML and I/O parse failures become an empty item array rather than an error,
 * so a malformed feed yields an empty channel. Failures of the download itself are not caught
 * here.
 */
package jp.co.weltalin.android.ychiebukuro.network.request;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import jp.co.weltalin.android.ychiebukuro.network.RxHttpClient;
import jp.co.weltalin.android.ychiebukuro.network.response.OfficialBlogRSSResponse;

import lombok.Builder;
import lombok.EqualsAndHashCode;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Builder
@EqualsAndHashCode(callSuper = false)
public class OfficialBlogRSSRequest extends RxHttpClient implements Fetchable<OfficialBlogRSSResponse> {

    private static final String OFFICIAL_BLOG_RSS_URL = "https://qa.example/blog/android.xml";

    public static OfficialBlogRSSRequestBuilder create() {
        return builder();
    }

    @Override
    public io.reactivex.Single<OfficialBlogRSSResponse> fetch() {
        return get(System.getProperty("chiebukuro.blog.url", OFFICIAL_BLOG_RSS_URL), null, null).map(response -> {
            try {
                return parseFeed(response.getBody());
            } catch (XmlPullParserException | IOException e) {
                return new OfficialBlogRSSResponse(new OfficialBlogRSSResponse.Channel(new OfficialBlogRSSResponse.Channel.Item[0]));
            }
        });
    }

    // Returns only the first item that has a title, a date and a link.
    private static OfficialBlogRSSResponse parseFeed(String body) throws IOException, XmlPullParserException {
        final String RSS_TAG = "item";
        final String TITLE_TAG = "title";
        final String DATE_TAG = "pubDate";
        final String LINK_TAG = "link";

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(body));

        // item stays null until the first item start tag, so elements before any item, such as the
        // channel's own title, are skipped.
        OfficialBlogRSSResponse.Channel.Item item = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();

                    if (RSS_TAG.equals(name)) {
                        // Each item start tag discards whatever the previous incomplete item had
                        // collected.
                        item = new OfficialBlogRSSResponse.Channel.Item();
                        break;
                    }

                    if (item == null) {
                        break;
                    }

                    if (TITLE_TAG.equals(name)) {
                        // nextText reads the element's text and leaves the parser on its end tag.
                        // An element with child elements makes it throw, which fetch turns into an
                        // empty result.
                        item.setTitle(parser.nextText());
                        break;
                    }

                    if (DATE_TAG.equals(name)) {
                        item.setPubDate(parser.nextText());
                        break;
                    }

                    if (LINK_TAG.equals(name)) {
                        item.setLink(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // Example: if the first item has no link and the second has a title, a pubDate
                    // and a link, the second item's end tag returns a response holding only that
                    // item.
                    if (RSS_TAG.equals(name) && item != null) {
                        if (item.getTitle() != null && item.getPubDate() != null && item.getLink() != null) {
                            return new OfficialBlogRSSResponse(new OfficialBlogRSSResponse.Channel(new OfficialBlogRSSResponse.Channel.Item[]{item}));
                        }
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        // Reaching the end of the document without a complete item gives an empty array, not null.
        return new OfficialBlogRSSResponse(new OfficialBlogRSSResponse.Channel(new OfficialBlogRSSResponse.Channel.Item[0]));
    }
}
