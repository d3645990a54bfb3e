/*
 * Single check for whether something is currently available for use.
 */
package net.mivorio.dev354080.app396480;

public interface Availability {

	boolean isAvailable();
}
