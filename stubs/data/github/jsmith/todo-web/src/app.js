const list = document.getElementById('list');
const input = document.getElementById('task');

document.getElementById('add').addEventListener('click', () => {
  if (!input.value.trim()) return;
  const item = document.createElement('li');
  item.textContent = input.value;
  item.addEventListener('click', () => item.remove());
  list.appendChild(item);
  input.value = '';
});
