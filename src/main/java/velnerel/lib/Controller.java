/*
 * Keeps an ordered Vector of controls and finds or removes them by index, identity or ID. An ID
 * lookup returns the first match, and removeID drops every match.
 */
package velnerel.lib;

import java.util.Vector;

public class Controller {
	Vector<Ctrl> vc=new Vector<Ctrl>();
	public void addCtrl(Ctrl c) {
		vc.add(c);
	}
	public void removeAt(int i) {
		vc.removeElementAt(i);
	}


	public int getLength() {
		return vc.size();
	}
	public void removeAllElement(){
		vc.removeAllElements();
	}

	public void removeID(int ID) {
		for (int i = 0; i < vc.size(); i++) {
			if (vc.get(i).ID == ID) {
				vc.removeElementAt(i);
				// Steps back after a removal so the element shifted into slot i is checked too.
				i--;
			}
		}
	}

	public void removeCtrl(Ctrl c) {
		vc.removeElement(c);
	}
	
	public Ctrl getCtrlAt(int i) {
		return vc.get(i);
	}

	public Ctrl getCtrlID(int ID) {
		for (int i = 0; i < vc.size(); i++) {
			if (vc.get(i).ID == ID) {
				return vc.get(i);
			}
		}
		return null;
	}
}
