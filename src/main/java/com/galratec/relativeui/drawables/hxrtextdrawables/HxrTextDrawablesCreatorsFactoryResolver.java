/*
 * Turns a parameter string into a configured factory. resolve parses the string into an option
 * map, reads "type", and looks up a class registered under that type. If none is registered, it
 * loads one by name through reflection and caches it. It then creates an instance with the
 * no-argument constructor and calls initialize and then setOptions; a failure to load or
 * instantiate yields null. classesByType is the only state and persists across resolve calls.
 */
package com.galratec.relativeui.drawables.hxrtextdrawables;

import android.content.Context;

import relative.ui.drawables.core.DrawableCreatorFactoryResolver;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HxrTextDrawablesCreatorsFactoryResolver implements DrawableCreatorFactoryResolver<HxrTextDrawablesCreatorsFactory> {
    /**
     * Cache from type name to factory class, filled by explicit registration or by the first
     * successful reflective load.
     */
    private HashMap<String, Class<? extends HxrTextDrawablesCreatorsFactory>> classesByType
            = new HashMap<String, Class<? extends HxrTextDrawablesCreatorsFactory>>();

    /**
     * Entries are separated by commas and hold a name, whitespace, then a value: "type
     * RoundedRectangle, color #FF0000" gives type and color entries. An entry with no whitespace
     * maps to an empty value, and a repeated name keeps the last value. Values cannot contain
     * commas, so lists must be space-separated.
     */
    public static HashMap<String, String> parseParams(String str) {
        String[] params = str.split(",");
        HashMap<String, String> options = new HashMap<String, String>(params.length);
        Pattern pattern = Pattern.compile("\\s+");
        for (String param : params) {

            String text = param.trim();
            Matcher matcher = pattern.matcher(text);
            // The first whitespace run in the trimmed entry ends the name; everything after it,
            // trimmed, is the value.
            if ( matcher.find() ) {
                int parameterValueIndex = matcher.start();
                String parameterValue = (parameterValueIndex < text.length()
                        ? text.substring(parameterValueIndex)
                        : "");
                String parameterName = text.substring(0, parameterValueIndex).trim();
                options.put(parameterName, parameterValue.trim());
            } else {
                options.put(text, "");
            }
        }
        return options;
    }

    @Override
    public HxrTextDrawablesCreatorsFactory resolve(Context context, String name, String paramStr) {

        HashMap<String, String> options = HxrTextDrawablesCreatorsFactoryResolver.parseParams(paramStr);
        String type = options.get("type");

        Class<? extends HxrTextDrawablesCreatorsFactory> factoryClass
                = getRegisteredClass(type);

        if (factoryClass == null) {
            factoryClass = loadFactoryClass(type);
            if (factoryClass == null) {
                return null;
            }
            // Caching means later resolves of this type skip the reflective lookup.
            registerClass(factoryClass, type);
        }

        HxrTextDrawablesCreatorsFactory factory;
        try {
            // Needs an accessible no-argument constructor; any failure here returns null.
            factory = factoryClass.newInstance();
        } catch (Throwable t) {
            return null;
        }

        factory.initialize(context);
        factory.setOptions(options);
        return factory;
    }

    /**
     * Returns the class previously registered for the type, or null. It can register types whose
     * class names do not follow the naming pattern.
     */
    public Class<? extends HxrTextDrawablesCreatorsFactory> registerClass(
            Class<? extends HxrTextDrawablesCreatorsFactory> factoryClass,
            String type) {
        return classesByType.put(type, factoryClass);
    }

    /**
     * Builds the class name from the package, the type and the suffix, so type "RoundedRectangle"
     * loads RoundedRectangleHxrTextDrawablesCreatorsFactory in this package. Any lookup failure
     * gives null.
     */
    public Class<? extends HxrTextDrawablesCreatorsFactory> loadFactoryClass(String type) {
        try {
            return (Class<? extends HxrTextDrawablesCreatorsFactory>)
                    Class.forName("com.galratec.relativeui.drawables.hxrtextdrawables."
                            + type
                            + "HxrTextDrawablesCreatorsFactory");
        } catch (Throwable t) {
            return null;
        }
    }

    public Class<? extends HxrTextDrawablesCreatorsFactory> getRegisteredClass(String type) {
        return classesByType.get(type);
    }
}
