// Stand-in for the Hikvision DMB SDK (no registry serves it): a data type the app only passes through (no fields read).
package com.hikvision.dmb;

public class BreathingLampConfig {
}
