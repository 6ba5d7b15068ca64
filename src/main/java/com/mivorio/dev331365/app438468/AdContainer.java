package com.mivorio.dev331365.app438468;

/**
 * Where a network shows its ad, as the screen hands it to the network.
 */
public interface AdContainer
{
}
