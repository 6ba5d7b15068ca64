/*
 * Empty final class with no members, so nothing in it runs.
 */
package com.mivorio.dev331365.app438468;

final class EnumSwitchMaps22
{
}
