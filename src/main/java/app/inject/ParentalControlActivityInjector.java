package app.inject;

/** AppInjectorComponent extends this; no screen of this name exists, so it has no members. */
public interface ParentalControlActivityInjector {
}
