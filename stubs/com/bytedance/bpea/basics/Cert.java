// Stand-in for the privacy SDK's certificate, which a caller hands in to show that a camera
// open or close was allowed. Nothing of it is called here; only its presence is checked.
package com.bytedance.bpea.basics;

public class Cert {
}
