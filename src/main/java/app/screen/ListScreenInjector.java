package app.screen;

/** AppInjectorComponent extends this; no screen of this name exists, so it has no members. */
public interface ListScreenInjector {
}
