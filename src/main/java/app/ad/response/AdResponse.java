/*
 * Parses a JSON ad reply into public fields that other code reads directly. The constructor checks
 * the code first: a nonzero code keeps only the message. Otherwise it reads size, type and flags,
 * and passes the whole JSON to BeaconSet, AdPlaceholder and AdExtras. It then builds native assets
 * and slides. Each slide holds SlideElements whose bounds are multiplied by the pixel density. For
 * text elements, Arabic lam-alef pairs are merged into ligatures and each letter is swapped for
 * its contextual form through ArabicShaper. A missing required key makes the constructor throw
 * JSONException.
 */
package app.ad.response;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ad.text.ArabicShaper;

public class AdResponse {
    public String responseType;
    public String message;
    public boolean inApp = true;
    public String adType;
    public float scale = 2.0f;
    /**
     * Stays 0 for a success or when the key is absent; any other value marks an error reply, where
     * only message is filled.
     */
    public int code = 0;
    /**
     * Both stay -1 unless the reply has an adSize array, which is read as [width, height].
     */
    public int width = -1, height = -1;
    public boolean pacEnabled;
    /**
     * Holds one ResourceGroup per entry of the slides array, in JSON order, and stays empty when
     * that array is absent.
     */
    public Vector<ResourceGroup> slides = new Vector<>();
    /**
     * Replaced by a fresh list only when the reply has a native object, so without one it is empty
     * rather than null.
     */
    public ArrayList<NativeAsset> nativeAds = new ArrayList<>();
    public BeaconSet beaconSet;
    public AdPlaceholder placeholder;
    public AdExtras extras;
    public String content;
    public String url;
    public String bodyText;
    public String headline;

    /**
     * responseText must hold JSON text. pixelDensity replaces the 2.0 default scale and multiplies
     * every slide bound.
     */
    public AdResponse(String responseText, float pixelDensity) throws JSONException {
        super();
        scale = pixelDensity;

        JSONObject responseJson = new JSONObject(responseText);
        // isNull is true for a missing key and for a JSON null alike, so either case, or a code of
        // 0, goes to the else branch. The assignment inside the condition stores the code before
        // it is compared, and message is then required.
        if (!responseJson.isNull("code") && (code = responseJson.getInt("code")) != 0) {
            message = responseJson.getString("message");
        } else {

            if (!responseJson.isNull("inApp"))
                inApp = responseJson.getBoolean("inApp");

            if (!responseJson.isNull("adSize")) {
                JSONArray adSize = responseJson.getJSONArray("adSize");
                width = adSize.getInt(0);
                height = adSize.getInt(1);
            }

            // Unlike the optional keys around them, these two are read without an isNull check, so
            // a success reply lacking either throws JSONException.
            adType = responseJson.getString("adType");
            responseType = responseJson.getString("responseType");

            if (!responseJson.isNull("pac"))
                pacEnabled = responseJson.getBoolean("pac");


            // All three receive the full JSON object and read their own keys from it.
            beaconSet = new BeaconSet(responseJson);
            placeholder = new AdPlaceholder(responseJson);
            extras = new AdExtras(responseJson);

            if (!responseJson.isNull("content"))
                content = responseJson.getString("content");

            if (!responseJson.isNull("url"))
                url = responseJson.getString("url");


            if(!responseJson.isNull("native")){
                ArrayList<NativeAsset> nativeAds = new ArrayList<>();

                //Gets Assets from the response Json
                JSONObject nativeObjects = responseJson.getJSONObject("native");
                JSONArray nativeAssets = nativeObjects.getJSONArray("assets");
                // Each asset is tested for title, img, data and xhtml in that order. Only the
                // first key present is used, and an asset with none of them adds nothing.
                for (int i = 0; i < nativeAssets.length(); i++) {
                    JSONObject currentNative = nativeAssets.getJSONObject(i);

                    if(!currentNative.isNull("title")){
                        JSONObject title = currentNative.getJSONObject("title");
                        TitleAsset titleType = new TitleAsset();
                        titleType.text = title.getString("text");
                        nativeAds.add(titleType);
                    } else if(!currentNative.isNull("img")){
                        JSONObject img = currentNative.getJSONObject("img");
                        ImageAsset imgType = new ImageAsset();

                        // An img object must carry url, type, w and h; any one missing throws.
                        imgType.url = img.getString("url");
                        imgType.type = img.getInt("type");
                        imgType.width = img.getInt("w");
                        imgType.height = img.getInt("h");

                        nativeAds.add(imgType);
                    }  else if(!currentNative.isNull("data")){
                        JSONObject data = currentNative.getJSONObject("data");
                        DataAsset dataType = new DataAsset();
                        dataType.type = data.getInt("type");
                        dataType.value = data.getString("value");

                        nativeAds.add(dataType);

                    } else if(!currentNative.isNull("xhtml")){
                        JSONObject html = currentNative.getJSONObject("xhtml");
                        HtmlAsset htmlType = new HtmlAsset();
                        htmlType.content = html.getString("content");

                        nativeAds.add(htmlType);
                    }
                }
                this.nativeAds = nativeAds;
            }
//          Parse all the slides, and all the elements in each slide
            if (!responseJson.isNull("slides")) {
                JSONArray slidesJSON = responseJson.getJSONArray("slides");
                for (int i = 0; i < slidesJSON.length(); i++) {
                    ResourceGroup slide = new ResourceGroup();
                    JSONObject slideJSON = slidesJSON.getJSONObject(i);

                    slide.duration = slideJSON.getInt("dd");
                    // The slide is added before its elements are parsed, and the elements are
                    // appended to this same object through slide.elements.
                    slides.add(slide);

                    JSONArray elementsJSON = slideJSON.getJSONArray("elements");
                    for (int k = 0; k < elementsJSON.length(); k++) {
                        SlideElement element = new SlideElement();
                        JSONObject elementJSON = elementsJSON.getJSONObject(k);
                        JSONArray boundsJSON = elementJSON.getJSONArray("p");
                        element.type = elementJSON.getString("t");
                        // p is read as [left, top, width, height], and each value is multiplied by
                        // scale and truncated toward zero: with scale 1.5, [10, 7, 100, 50]
                        // becomes 15, 10 (10.5 cut), 150, 75.
                        element.bounds = element.new ElementBounds(
                                (int) (boundsJSON.getInt(0) * scale),
                                (int) (boundsJSON.getInt(1) * scale),
                                (int) (boundsJSON.getInt(2) * scale),
                                (int) (boundsJSON.getInt(3) * scale)
                        );

                        // Type matching ignores case; an element whose type is not i, t or bg
                        // keeps only its type and bounds but is still added to the slide.
                        if (element.type.equalsIgnoreCase("i")) {
                            // Image
                            element.imageUrl = elementJSON.getString("url");
                        } else if(element.type.equalsIgnoreCase("t")) {
                            // Text
                            elementJSON.getString("fn");
                            // fontName comes from fs and fontSize from fz; the raw text from tx is
                            // stored first so that getText below hands it to the shaping steps.
                            element.fontName = elementJSON.getString("fs");
                            element.fontSize = elementJSON.getInt("fz");
                            element.setText(elementJSON.getString("tx"));

                            element.setAlignment(elementJSON.getString("al"));

                            ArabicShaper shaper = new ArabicShaper();
                            String text, textDeligated, textReshaped;
                            text = element.getText();
                            // Merge lam-alef pairs into their ligature characters
                            StringBuilder textDeligatedSb = new StringBuilder();
                            // flag records that the previous step folded the next character into a
                            // ligature, so that character is skipped exactly once.
                            boolean flag = false;
                            for (int index = 0; index < text.length(); index++) {
                                if (flag) {
                                    flag = false;
                                    continue;
                                }
                                // A lam followed by one of the four alef forms becomes one
                                // ligature character and the alef is dropped, so a two-character
                                // pair yields one. A lam before any other character, or at the end
                                // of the text, is copied unchanged.
                                if (text.charAt(index) == 'ل') {
                                    if (index + 1 <= text.length() - 1) {
                                        if (text.charAt(index + 1) == 'آ')
                                            textDeligatedSb.append('\uFEF5');
                                        else if (text.charAt(index + 1) == 'أ')
                                            textDeligatedSb.append('\uFEF7');
                                        else if (text.charAt(index + 1) == 'إ')
                                            textDeligatedSb.append('\uFEF9');
                                        else if (text.charAt(index + 1) == 'ا')
                                            textDeligatedSb.append('\uFEFB');
                                        else {
                                            textDeligatedSb.append(text.charAt(index));
                                            // continue skips setting flag, so the character after
                                            // this lam is still processed normally.
                                            continue;
                                        }
                                        flag = true;
                                    } else
                                        textDeligatedSb.append(text.charAt(index));
                                } else
                                    textDeligatedSb.append(text.charAt(index));
                            }
                            textDeligated = textDeligatedSb.toString();
                            // Replace each letter with its contextual form based on its neighbours
                            StringBuilder textReshapedSb = new StringBuilder();
                            // Each character found in shaper.charForms is replaced by one of its
                            // four forms and every other character is copied, so the output has
                            // the same length as textDeligated.
                            for (int index = 0; index < textDeligated.length(); index++) {
                                char currentCharacter = textDeligated.charAt(index);
                                if (shaper.charForms.containsKey((int) currentCharacter)) {
                                    ArabicShaper.ShapeForms forms = shaper.charForms.get((int) currentCharacter);
                                    boolean joinsWithPrevious = false, joinsWithNext = false;
                                    if (index == 0) joinsWithPrevious = false;
                                    else
                                        joinsWithPrevious = !(textDeligated.charAt(index - 1) == ' ' ||
                                                (textDeligated.charAt(index - 1) >= '\uFEF5' && textDeligated.charAt(index - 1) <= '\uFEFC') ||
                                                (textDeligated.charAt(index - 1) == 'ا' ||
                                                        textDeligated.charAt(index - 1) == 'إ' ||
                                                        textDeligated.charAt(index - 1) == 'أ' ||
                                                        textDeligated.charAt(index - 1) == 'ؤ' ||
                                                        textDeligated.charAt(index - 1) == 'آ' ||
                                                        textDeligated.charAt(index - 1) == 'ء' ||
                                                        textDeligated.charAt(index - 1) == 'ة' ||
                                                        textDeligated.charAt(index - 1) == 'د' ||
                                                        textDeligated.charAt(index - 1) == 'ذ' ||
                                                        textDeligated.charAt(index - 1) == 'ر' ||
                                                        textDeligated.charAt(index - 1) == 'ز' ||
                                                        textDeligated.charAt(index - 1) == 'و'));
                                    // Only the end of the text or a following space breaks the
                                    // link forward; punctuation, digits or Latin letters next to
                                    // it still count as joining.
                                    if (index == textDeligated.length() - 1)
                                        joinsWithNext = false;
                                    else
                                        joinsWithNext = textDeligated.charAt(index + 1) != ' ';

                                    // Three joinable letters with no spaces give initial, medial
                                    // and final forms, and a lone letter between spaces gives the
                                    // isolated form. The four branches cover every case, so
                                    // exactly one character is appended.
                                    if (joinsWithPrevious && joinsWithNext)
                                        textReshapedSb.append((char) forms.medial);
                                    else if (joinsWithPrevious && !joinsWithNext)
                                        textReshapedSb.append((char) forms.finalForm);
                                    else if (!joinsWithPrevious && joinsWithNext)
                                        textReshapedSb.append((char) forms.initial);
                                    else if (!joinsWithPrevious && !joinsWithNext)
                                        textReshapedSb.append((char) forms.isolated);
                                } else
                                    textReshapedSb.append(textDeligated.charAt(index));
                            }
                            textReshaped = textReshapedSb.toString();
                            // The shaped text replaces the raw text stored on the element.
                            element.setText(textReshaped);

                            JSONArray textFontColor = elementJSON.getJSONArray("fc");
                            // fc is read as [red, green, blue], and Color.rgb produces a fully
                            // opaque color from it.
                            element.textColor = Color.rgb(textFontColor.getInt(0), textFontColor.getInt(1), textFontColor.getInt(2));

                        } else if(element.type.equalsIgnoreCase("bg")) {
                            // Background
                            JSONArray baC = elementJSON.getJSONArray("bc");
                            JSONArray gC = elementJSON.getJSONArray("c");
                            // bc and c are each [red, green, blue] and become opaque background
                            // and gradient colors.
                            element.backgroundColor = Color.rgb(baC.getInt(0), baC.getInt(1), baC.getInt(2));
                            element.gradientColor = Color.rgb(gC.getInt(0), gC.getInt(1), gC.getInt(2));
                        }

                        // Every element, whatever its type, is appended in JSON order.
                        slide.elements.add(element);
                    }
                }
            }
        }
    }
}
