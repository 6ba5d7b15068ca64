package com.mivorio.dev331365.app438468;

/**
 * Stand-in for an ad network's SDK (AdManager's slot), which is not rebuilt here: it never shows an ad.
 */
class SeventhAdNetwork extends StandInAdNetwork
{
}
