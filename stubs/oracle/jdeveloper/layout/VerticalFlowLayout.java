/*
 * Stand-in for JDeveloper's runtime layout oracle.jdeveloper.layout.VerticalFlowLayout,
 * which no public registry serves: it hands on to SwingX's VerticalLayout, which lays
 * the components out one under the other.
 */
package oracle.jdeveloper.layout;

import org.jdesktop.swingx.VerticalLayout;

public class VerticalFlowLayout extends VerticalLayout {
}
