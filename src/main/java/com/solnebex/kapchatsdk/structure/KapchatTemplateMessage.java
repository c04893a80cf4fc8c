package com.solnebex.kapchatsdk.structure;

/**
 * Kapchat template message structure
 * */
public class KapchatTemplateMessage {

}
