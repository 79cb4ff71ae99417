package com.elretra.manager.teachermodule.activity;

/**
 * Micro-lesson recording over the question screenshot without the smart pen.
 */
public class BLERecordWithoutPenActivity extends BLECoreVideoRecordActivity {
}
