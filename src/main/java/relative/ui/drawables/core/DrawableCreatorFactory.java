package relative.ui.drawables.core;

/**
 * Hands out the creator that its settings describe.
 */
public abstract class DrawableCreatorFactory {

    /**
     * Resolvers return factories, and DrawableCreators takes the creator from here.
     */
    public abstract DrawableCreator getCreator();
}
