package com.ixdenix.bleapi;

public final class R {
}
