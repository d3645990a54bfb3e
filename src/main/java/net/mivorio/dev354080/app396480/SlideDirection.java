/*
 * Two constants, UP and DOWN, with no fields or methods.
 */
package net.mivorio.dev354080.app396480;

/**
 * The way a slid-in banner leaves its layout when it is taken away (see ActivityBanner.slideIn).
 */
public enum SlideDirection {
    UP,
    DOWN
}
