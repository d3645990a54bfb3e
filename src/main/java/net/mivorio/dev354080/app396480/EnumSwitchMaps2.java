/*
 * An empty package-private class with only a no-argument constructor.
 */
package net.mivorio.dev354080.app396480;

final class EnumSwitchMaps2
{

    EnumSwitchMaps2()
    {
    }
}
