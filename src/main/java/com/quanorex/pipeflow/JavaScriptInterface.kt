/*
 * Declares a class with no members or behavior.
 */
package com.quanorex.pipeflow

class JavaScriptInterface
