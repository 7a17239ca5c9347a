/*
 * Shows one of two fixed text pages, an about page or a help page, as a scrolling window of eleven
 * lines. The constructor picks the text, keyPressed moves the scroll offset or flags a return, and
 * paint stores the Graphics it receives, draws through drawLines, then calls GameCanvas.goBack
 * once a return is flagged, so leaving happens on the paint after the key.
 */
package generic.michael.com;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class InfoScreen extends BaseScreen {// 类 信息界面

	/**
	 * Pixel spacing between rows; row i is drawn at y = 21 + i * 15.
	 */
	private byte lineHeight;//行高
	private String[] lines;//取值 属于 信息数组
	private byte visibleLines = 11;//可见行 = 11
	/**
	 * Index of the first text line shown, kept between 0 and lines.length - 11 by keyPressed: 0 to
	 * 23 for the 34-line help text, and always 0 for the 11-line about text.
	 */
	private byte scrollOffset = 0;//滚动偏移 =0;
	/**
	 * Set to 1 by keyPressed and read in paint; nothing here resets it.
	 */
	private int returnRequested;//触发返回
	/**
	 * Set by paint before drawLines runs, which draws through it.
	 */
	private Graphics graphics;//paint(Graphics g)传递画笔

	public InfoScreen(int index) {//index 信息类型：0=关于，1=帮助
		this.lineHeight = 15;
		switch (index) {
		case 0: {
			this.lines = new String[] {
					"版本：1.0.0",
					"语言：简体中文",
					"详情请访问：",
					"www.gamesite.example",
					"wap.gamesite.example",
					"客服邮件",
					"cs@gamesite.example",
					"客服电话",
					"010-55501234",
					"运营商：",
					"开发商：示例软件"
			};
		}
			break;
		case 1: {
			this.lines = new String[] {
					"游戏描述:",
					"美国的秘密「兽化士兵军事基地」",
					"发生了暴动，为了保密，而指派",
					"已经被改造成功的海军上尉纳克",
					"前往处理，而纳克也将发挥兽化",
					"变身的能力，面对危险兽人我们",
					"的纳克又该如何面对？",
					"使用规则:",
					"一款典型的动作类游戏。玩家可",
					"以运用各种连续技来攻击敌人还",
					"可以通过拾取物品，能量块来辅",
					"助过关。",
					"操作方法按键控制:",
					"方向键上/按键2      向上走",
					"方向键左/按键4      向左走",
					"方向键右/按键6      向右走",
					"方向键下/按键8      向下走",
					"功能键/按键5     攻击/确定",
					"按键*               变身",
					"右软键          暂停/返回",
					"左软键          菜单/确定",
					"运营商为:",
					"示例互动娱乐集",
					"团",
					"客服电话:010-55505678",
					"e-mail:service@operator.example",
					"资费说明:",
					"按次收费4元/次",
					"退定方式:",
					"1.百宝箱门户退定:通过手机访",
					"问百宝箱在首页\"取消服务\"",
					"栏目中查询并退定。",
					"2.短信退定:发送0000至1020",
					"查询定购信息并退定。"
			};
		}
			break;
		}
	}

	@Override
	public void drawLines() {
		this.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		this.graphics.setColor(0);
		this.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		this.graphics.setColor(124, 57, 8);
		// Clip covers the whole screen so an earlier clip cannot hide the text.
		this.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		this.graphics.drawString("返回", 1, 193, 0);
		this.graphics.setColor(255, 255, 255);
		// With offset 5 this draws lines[5] through lines[15].
		for (int i = 0; i < this.visibleLines; i++) {
			this.graphics.drawString(this.lines[this.scrollOffset + i], 5, 21 + i * this.lineHeight, 0);
		}
	}

	@Override
	public void handleReturn() {
		GameCanvas.goBack();
	}

	@Override
	public void release() {
		// Clears each entry but keeps the array itself.
		for (int i = 0; i < this.lines.length; i++)
			this.lines[i] = null;
	}

	@Override
	public void keyPressed(int keyCode) {
		if ((keyCode == GameCanvas.backKeyCode) || (keyCode == 8)) {
			this.returnRequested = 1;
		}
		// -2/56：向下滚动，-1/50：向上滚动
		if (((keyCode == -2) || (keyCode == Canvas.KEY_NUM8))
				&& (this.scrollOffset < this.lines.length - this.visibleLines)) {
			// The byte cast holds because the offset never passes 23.
			this.scrollOffset = (byte) (this.scrollOffset + 1);
		}
		if (((keyCode == -1) || (keyCode == Canvas.KEY_NUM2)) && (this.scrollOffset > 0))
			this.scrollOffset = (byte) (this.scrollOffset - 1);
	}

	public void keyReleased(int keyCode) {
	}

	public void paint(Graphics g) {
		this.graphics = g;
		// Exceptions from drawing or going back are discarded, leaving the frame as drawn.
		try {
			drawLines();
			if (this.returnRequested == 1)
				handleReturn();
		} catch (Exception e) {
		}
	}
}
