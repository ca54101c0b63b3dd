/*
 * Checks how creator parameter text is parsed into options and resolved to a factory. parseParams
 * splits on commas and trims each part, taking the text before the first blank as the key and the
 * rest as the value. The resolver picks the factory from the type option, and factories read typed
 * options from what setOptions gave them.
 */
package com.galratec.relativeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galratec.relativeui.drawables.hxrtextdrawables.HxrTextDrawablesCreatorsFactory;
import com.galratec.relativeui.drawables.hxrtextdrawables.HxrTextDrawablesCreatorsFactoryResolver;
import com.galratec.relativeui.drawables.hxrtextdrawables.RoundedRectangleHxrTextDrawablesCreatorsFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import relative.ui.drawables.core.DrawableCreator;

@RunWith(RobolectricTestRunner.class)
public class ParameterParsingTest {

    @Test
    public void parametersSplitOnCommasAndFirstBlank() {
        // Keys and values are trimmed and a tab counts as the blank; the double space inside the
        // colors value is kept, and a bare key gets an empty value. The TreeMap sorts the keys so
        // the string is stable.
        assertEquals("{color=#3F51B5, colors=#80CBC4  #00796B, relativeCornerRadius=0.25 ofLower, swapColorsWhilePressed=, type=RoundedRectangle}",
                new TreeMap<String, String>(HxrTextDrawablesCreatorsFactoryResolver.parseParams(
                        " type RoundedRectangle,color\t#3F51B5 , colors #80CBC4  #00796B,"
                                + " relativeCornerRadius 0.25 ofLower, swapColorsWhilePressed")).toString());
    }

    @Test
    public void typeNamesTheFactoryClass() {
        HxrTextDrawablesCreatorsFactoryResolver resolver = new HxrTextDrawablesCreatorsFactoryResolver();
        assertEquals(RoundedRectangleHxrTextDrawablesCreatorsFactory.class,
                resolver.resolve(RuntimeEnvironment.getApplication(), null, "type RoundedRectangle, color #3F51B5").getClass());
        // An unknown type and a missing type both give null rather than a factory.
        assertNull(resolver.resolve(RuntimeEnvironment.getApplication(), null, "type Triangle, color #3F51B5"));
        assertNull(resolver.resolve(RuntimeEnvironment.getApplication(), null, "color #3F51B5"));
    }

    @Test
    public void absentWholeNumberOptionGivesNullOrTheFallback() {
        final List<Integer> read = new ArrayList<Integer>();
        // createCreator records what getInt and getIntOr return for an option that was never
        // given.
        HxrTextDrawablesCreatorsFactory factory = new HxrTextDrawablesCreatorsFactory() {
            @Override
            public DrawableCreator createCreator(HashMap<String, String> options) {
                read.add(getInt("size"));
                read.add(getIntOr("size", 7));
                return null;
            }
        };
        factory.setOptions(HxrTextDrawablesCreatorsFactoryResolver.parseParams("type Sized, color #3F51B5"));
        // The records are checked once createDrawable returns; the anonymous createCreator itself
        // returns null.
        factory.getCreator().createDrawable(10, 10);
        assertEquals("[null, 7]", read.toString());
    }
}
